/*
 * Transfer-refund records, stored with the inherited CRUD methods plus one lookup by refund num.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.RefundTransferRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * 转账退款记录 Mapper
 */
public interface RefundTransferRecordMapper extends BaseMapper<RefundTransferRecord> {

    /**
     * Returns a single record, matched by business and refund num.
     */
    RefundTransferRecord queryTransferRecord(@Param("bizId") Long bizId, @Param("refundNum") String refundNum);
}
