// Stand-in for the CRM's CrmLeadsService (cn.mirevo.crm.common.service): leads per corp and mobile,
// starting from those in stand-in-data.json; the leads it is sent and their refreshes are kept in
// memory and logged.
package stubs.servers;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.mirevo.crm.common.enums.LeadsViewStatus;
import cn.mirevo.crm.common.service.CrmLeadsService;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

class CrmLeadsStandIn implements CrmLeadsService {

    private static final Logger log = LoggerFactory.getLogger(CrmLeadsStandIn.class);

    /** Leads without a channel have channel id -1. */
    static final long NO_CHANNEL = -1L;

    private final StandInData data;
    /** "corpId:mobile" to the leads. */
    private final Map<String, Leads> leads = new ConcurrentHashMap<>();

    private static final class Leads {
        final String corpId;
        final String mobile;
        final String name;
        final Long channelId;
        volatile Date latestRefreshTime;
        volatile LeadsViewStatus viewStatus;

        Leads(String corpId, String mobile, String name, Long channelId) {
            this.corpId = corpId;
            this.mobile = mobile;
            this.name = name;
            this.channelId = channelId == null ? NO_CHANNEL : channelId;
        }
    }

    CrmLeadsStandIn(StandInData data) {
        this.data = data;
        data.leads().forEach(l -> leads.put(key(l.corpId(), l.mobile()), new Leads(l.corpId(), l.mobile(), l.name(), l.channelId())));
    }

    private static String key(String corpId, String mobile) {
        return corpId + ":" + mobile;
    }

    @Override
    public CrmLeadsInfoResp getLeads(CrmLeadsInfoReq req) {
        Leads found = req == null ? null : leads.get(key(req.getCorpId(), req.getMobile()));
        if (found == null) {
            return null;
        }
        CrmLeadsInfoResp resp = new CrmLeadsInfoResp();
        resp.setChannelId(found.channelId);
        return resp;
    }

    @Override
    public boolean exists(CrmLeadsInfoReq req) {
        return req != null && leads.containsKey(key(req.getCorpId(), req.getMobile()));
    }

    @Override
    public void addLeads(CrmLeadsReq req) {
        if (req == null || req.getCorpId() == null || req.getMobile() == null) {
            throw new IllegalArgumentException("corpId and mobile are required");
        }
        Leads added = new Leads(req.getCorpId(), req.getMobile(), req.getName(), req.getChannelId());
        if (leads.putIfAbsent(key(req.getCorpId(), req.getMobile()), added) == null) {
            log.info("stand-in: CRM leads added corpId:{} mobile:{} name:{} allocUserId:{} tradeAmount:{} channelId:{} sourceType:{}",
                    req.getCorpId(), req.getMobile(), req.getName(), req.getAllocUserId(), req.getTradeAmount(),
                    added.channelId, req.getSourceType());
        } else {
            log.info("stand-in: CRM leads exist already corpId:{} mobile:{}", req.getCorpId(), req.getMobile());
        }
    }

    @Override
    public void updateLeadsLatestRefreshTime(Long bizId, String mobile, Date refreshTime, LeadsViewStatus viewStatus) {
        Leads found = data.corpId(bizId).map(corpId -> leads.get(key(corpId, mobile))).orElse(null);
        if (found == null) {
            log.info("stand-in: CRM leads refresh, no leads bizId:{} mobile:{}", bizId, mobile);
            return;
        }
        found.latestRefreshTime = refreshTime;
        found.viewStatus = viewStatus;
        log.info("stand-in: CRM leads refreshed corpId:{} mobile:{} time:{} status:{}", found.corpId, mobile,
                refreshTime, viewStatus);
    }
}
