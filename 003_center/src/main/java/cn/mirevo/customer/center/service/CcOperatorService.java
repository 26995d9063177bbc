package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.operator.CustomerStageQueryReq;
import cn.mirevo.customer.center.dto.req.operator.CustomerTagQueryReq;
import cn.mirevo.customer.center.dto.req.operator.NewCustomerQueryReq;

/**
 * 面向运营功能的客户圈选. Each method returns a request id at once and runs the selection in the
 * background; the result is stored under that id and announced with an operator-result notice.
 */
public interface CcOperatorService {

    /**
     * 按标签圈选员工的客户: a customer must carry a tag of every tag group.
     */
    String customerTagAsync(CustomerTagQueryReq req);

    /**
     * 按阶段圈选员工绑定的客户
     */
    String customerStageAsync(CustomerStageQueryReq req);

    /**
     * 圈选员工的新客户（企微新加好友、新建联，或两者）
     */
    String newCustomerAsync(NewCustomerQueryReq req);
}
