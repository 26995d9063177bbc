package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerDetailReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;

import java.util.Collection;
import java.util.List;

/**
 * Stores and reads customer detail records keyed by userId, which the parameter docs call the corp
 * id, plus a customer number. The batch query accepts any Collection of numbers and returns a
 * list.
 */
public interface CcCustomerDetailService {
    /**
     * 增加客户详情.
     *
     * @param param 客户详情入参
     */
    void add(CustomerDetailReq param);

    /**
     * 批量增加数据
     *
     * @param userId          corp_id
     * @param customerDetails 参数
     */
    void addBatch(Long userId, List<CustomerDetailReq> customerDetails);

    /**
     * 查询客户详情
     */
    CustomerDetailResp queryCustomerDetail(Long userId, String customerNum);

    /**
     * 批量查询客户详情.
     *
     * @param userId       corpId
     * @param customerNums 批量编号
     */
    List<CustomerDetailResp> queryCustomerDetails(Long userId, Collection<String> customerNums);

    /**
     * 修改客户详情.
     *
     * @param param       客户详情入参
     * @param customerNum 用户编号
     */
    void updateCustomerDetail(ModMobileReq param, String customerNum);

    /**
     * 执行渠道分配
     */
    void channelAssignment(Long id);

    /**
     * 同步电商平台客户，返回客户编号
     */
    String syncElectricPlatformCustomer(CustomerDetailReq req);

    /**
     * 电商订单生成线索
     */
    void addOrderLeads(CustomerDetailReq req);

}
