/*
 * Declares read and update operations on a single customer's record. Each is keyed either by a
 * userId plus a customer number or by a CustomerInfoPageReq. They cover detail and stage lookups,
 * mobile changes, a bind-status check, and queries for orders, routes and the basic, tag, release
 * and inherit logs.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CustomerInfoPageReq;
import cn.mirevo.customer.center.dto.req.ModMobileReq;
import cn.mirevo.customer.center.dto.req.QueryBindStatusReq;
import cn.mirevo.customer.center.dto.resp.CustomerBasicInfoLog;
import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;
import cn.mirevo.customer.center.dto.resp.CustomerInheritLog;
import cn.mirevo.customer.center.dto.resp.CustomerOrderResp;
import cn.mirevo.customer.center.dto.resp.CustomerReleaselog;
import cn.mirevo.customer.center.dto.resp.CustomerRouteResp;
import cn.mirevo.customer.center.dto.resp.CustomerStageInfoResp;
import cn.mirevo.customer.center.dto.resp.CustomerTagLog;

import java.util.Collection;
import java.util.Map;

public interface CcCustomerInfoService {

    /**
     * Has the same signature and result type as queryCustomerDetail in CcCustomerDetailService.
     */
    CustomerDetailResp queryCustomerDetail(Long userId, String customerNum);

    void modCustomerMobiles(ModMobileReq modMobile);

    /**
     * Addresses the customer by userId and customerNum and sets a single mobile, whereas
     * modCustomerMobiles carries all of its input in a ModMobileReq.
     */
    void updateMobileByCustomerNum(Long userId, String customerNum, String mobile);

    /**
     * Returns a primitive boolean, so callers never get a null answer.
     */
    boolean queryBindStatus(QueryBindStatusReq queryBindStatusReq);

    CustomerStageInfoResp queryCustomerStage(Long userId, String customerNum);

    CustomerOrderResp queryOrderInfo(CustomerInfoPageReq custInfoPageReq);

    CustomerRouteResp queryCustomerRouteInfo(CustomerInfoPageReq custInfoPageReq);

    CustomerBasicInfoLog queryBasicLog(CustomerInfoPageReq custInfoPageReq);

    CustomerTagLog queryTagLog(CustomerInfoPageReq custInfoPageReq);

    CustomerReleaselog queryReleaseLog(CustomerInfoPageReq custInfoPageReq);

    CustomerInheritLog queryInheritLog(CustomerInfoPageReq custInfoPageReq);

    /**
     * 手机号 -> 同组企微联系人 id；没有联系人的手机号不在结果里
     */
    Map<String, String> queryContactIdByMobiles(Long bizId, Collection<String> mobiles);
}
