// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import cn.mirevo.crm.common.service.dto.req.CrmCustomerIsAssociateReq;
import cn.mirevo.crm.common.service.dto.req.CustomerAreaReq;
import cn.mirevo.crm.common.service.dto.resp.CrmCustomerInfoResp;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsStatisticsResp;

public interface CrmCustomerService {

    /** Whether the customer is linked to a WeWork contact. */
    void syncIsAssociateWework(CrmCustomerIsAssociateReq req);

    /** Whether the customer is linked to a mini program. */
    void syncIsAssociateMini(CrmCustomerIsAssociateReq req);

    /** Whether the customer is linked to an official account. */
    void syncIsAssociateOfficial(CrmCustomerIsAssociateReq req);

    /** The CRM customer with this mobile, or null. */
    CrmCustomerInfoResp getByMobile(Long bizId, String mobile);

    /** userId to the customerNums bound to the user between the two times (in the product line, if given). */
    Map<Long, List<String>> queryUserNewCustomer(Long bizId, String productLineId, List<Long> userIds, Date bindStart, Date bindEnd);

    /** Per area: how many of the customers are leads, and how many of them added WeChat. */
    List<CrmLeadsStatisticsResp> getLeadsAreaStatistics(CustomerAreaReq req);
}
