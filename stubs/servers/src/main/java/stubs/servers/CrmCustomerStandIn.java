// Stand-in for the CRM's CrmCustomerService (cn.mirevo.crm.common.service): the CRM customers in
// stand-in-data.json (mobile, area, whether they added WeChat, their bindings to users), and the
// association flags it is sent, kept in memory and logged.
package stubs.servers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.mirevo.crm.common.service.CrmCustomerService;
import cn.mirevo.crm.common.service.dto.req.CrmCustomerIsAssociateReq;
import cn.mirevo.crm.common.service.dto.req.CustomerAreaReq;
import cn.mirevo.crm.common.service.dto.resp.CrmCustomerInfoResp;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsStatisticsResp;

class CrmCustomerStandIn implements CrmCustomerService {

    private static final Logger log = LoggerFactory.getLogger(CrmCustomerStandIn.class);

    private final StandInData data;
    /** "bizId:customerNum:wework|mini|official" to the last request sent for it. */
    private final Map<String, CrmCustomerIsAssociateReq> associations = new ConcurrentHashMap<>();

    CrmCustomerStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public void syncIsAssociateWework(CrmCustomerIsAssociateReq req) {
        keepAssociation("wework", req);
    }

    @Override
    public void syncIsAssociateMini(CrmCustomerIsAssociateReq req) {
        keepAssociation("mini", req);
    }

    @Override
    public void syncIsAssociateOfficial(CrmCustomerIsAssociateReq req) {
        keepAssociation("official", req);
    }

    private void keepAssociation(String kind, CrmCustomerIsAssociateReq req) {
        if (req == null) {
            return;
        }
        associations.put(req.getBizId() + ":" + req.getCustomerNum() + ":" + kind, req);
        log.info("stand-in: CRM association {} bizId:{} customerNum:{} contactId:{} isAssociate:{}", kind,
                req.getBizId(), req.getCustomerNum(), req.getContactId(), req.getIsAssociate());
    }

    @Override
    public CrmCustomerInfoResp getByMobile(Long bizId, String mobile) {
        return data.crmCustomers().stream()
                .filter(c -> Objects.equals(c.bizId(), bizId) && Objects.equals(c.mobile(), mobile))
                .findFirst().map(c -> {
                    CrmCustomerInfoResp resp = new CrmCustomerInfoResp();
                    resp.setNetSchoolUserId(c.netSchoolUserId());
                    return resp;
                }).orElse(null);
    }

    @Override
    public Map<Long, List<String>> queryUserNewCustomer(Long bizId, String productLineId, List<Long> userIds,
                                                        Date bindStart, Date bindEnd) {
        Map<Long, List<String>> customerNums = new HashMap<>();
        if (userIds == null) {
            return customerNums;
        }
        for (StandInData.CrmCustomer customer : data.crmCustomers()) {
            if (!Objects.equals(customer.bizId(), bizId)) {
                continue;
            }
            for (StandInData.Binding binding : customer.bindings()) {
                if (userIds.contains(binding.userId())
                        && (productLineId == null || productLineId.isBlank() || productLineId.equals(binding.productLineId()))
                        && StandInData.between(binding.bindTime(), bindStart, bindEnd)) {
                    customerNums.computeIfAbsent(binding.userId(), k -> new ArrayList<>()).add(customer.customerNum());
                }
            }
        }
        return customerNums;
    }

    /** Counts the business's CRM customers among req.customerNums per area; the time range is not used. */
    @Override
    public List<CrmLeadsStatisticsResp> getLeadsAreaStatistics(CustomerAreaReq req) {
        Map<String, CrmLeadsStatisticsResp> byArea = new LinkedHashMap<>();
        if (req == null || req.getCustomerNums() == null) {
            return new ArrayList<>();
        }
        data.crmCustomers().stream()
                .filter(c -> Objects.equals(c.bizId(), req.getBizId()) && req.getCustomerNums().contains(c.customerNum()))
                .collect(Collectors.toList())
                .forEach(c -> {
                    CrmLeadsStatisticsResp area = byArea.computeIfAbsent(c.areaCode(), code -> {
                        CrmLeadsStatisticsResp resp = new CrmLeadsStatisticsResp();
                        resp.setAreaCode(code);
                        resp.setAreaName(c.areaName());
                        resp.setCustomerCount(0L);
                        resp.setAddWechatCount(0L);
                        return resp;
                    });
                    area.setCustomerCount(area.getCustomerCount() + 1);
                    if (c.addWechat()) {
                        area.setAddWechatCount(area.getAddWechatCount() + 1);
                    }
                });
        return new ArrayList<>(byArea.values());
    }
}
