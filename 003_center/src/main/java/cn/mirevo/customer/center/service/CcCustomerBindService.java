/*
 * Declares how customers are bound to accounts: set one binding or a batch, read the bindings that
 * match a SetBindingReq, and cancel every binding under one bizId.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetBindingReq;
import cn.mirevo.customer.center.dto.req.SetBindingReq;
import cn.mirevo.customer.center.dto.resp.CustomerBindingResp;

import java.util.List;

public interface CcCustomerBindService {
    /**
     * 设置用户绑定（用于调整用户与帐号之间的关系，谨慎使用）
     */
    void setBinding(SetBindingReq param);

    /**
     * 批量设置用户绑定（用于调整用户与帐号之间的关系，谨慎使用）
     */
    void batchSetBinding(BatchSetBindingReq req);

    /**
     * 用户绑定信息
     * @param param 帐号信息
     */
    List<CustomerBindingResp> binding(SetBindingReq param);

    /**
     * 取消业务下的全部绑定
     */
    void cancelBind(Long bizId);

}
