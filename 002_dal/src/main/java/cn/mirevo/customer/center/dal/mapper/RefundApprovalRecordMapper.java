package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.RefundApprovalRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 退款审批记录 Mapper
 */
public interface RefundApprovalRecordMapper extends BaseMapper<RefundApprovalRecord> {

    int batchInsert(@Param("list") List<RefundApprovalRecord> list);

    /**
     * The records of these refund orders, the latest updated first (an approver who has decided comes before those
     * who have not).
     */
    List<RefundApprovalRecord> queryApprovalList(@Param("refundNums") List<String> refundNums);

    /**
     * The refund order nums waiting for this approver (records still APPROVAL_DOING).
     */
    List<String> queryWaitApprovalList(@Param("bizId") Long bizId, @Param("userId") Long userId);
}
