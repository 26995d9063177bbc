package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.dto.CustomerStageParam;
import cn.mirevo.customer.center.dal.entity.CustomerStage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * customer_stage: per-business table; the calls carry a bizId.
 */
public interface CustomerStageMapper extends BaseMapper<CustomerStage> {

    /**
     * The customer's most recently updated live stage row, or null.
     */
    CustomerStage queryCustomerRecentStage(@Param("bizId") Long bizId, @Param("customerNum") String customerNum);

    /**
     * The live stage rows of these customers, the most recently updated first.
     */
    List<CustomerStage> queryCustomerStage(@Param("bizId") Long bizId, @Param("customerNums") List<String> customerNums);

    /**
     * One row per key (business, user, customer, source, product line) held by more than one row.
     */
    List<CustomerStage> queryNeedDelList(@Param("bizId") Long bizId);

    /**
     * The ids of the rows with this key, the most recently updated first.
     */
    List<Long> queryIdListByCondition(CustomerStageParam param);
}
