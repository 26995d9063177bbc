package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetStageReq;
import cn.mirevo.customer.center.dto.req.SetStageReq;

/**
 * Sets customer stages singly or in batch; neither method returns a result.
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
}
