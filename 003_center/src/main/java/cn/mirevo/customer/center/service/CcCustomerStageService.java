package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.SetStageReq;

/**
 * Sets customer stages singly or in batch, moves them to another customer number and removes
 * duplicates; no method returns a result.
 */
public interface CcCustomerStageService {
    /**
     * 设置客户阶段
     * @param param SetStageReq
     */
    void setStage(SetStageReq param);

    /**
     * 批量设置客户阶段
     * @param param BatchSetStageReq
     */
    void batchSetStage(BatchSetStageReq param);

    /**
     * 客户编号变更：把旧客户编号的阶段记录转到新客户编号下
     */
    void updateStage(Long bizId, String oldCustomerNum, String newCustomerNum);

    /**
     * 清理每个商户下重复的阶段记录
     */
    void fixStage();
}
