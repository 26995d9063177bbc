// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service;

import java.util.Date;

import cn.mirevo.crm.common.enums.LeadsViewStatus;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsInfoReq;
import cn.mirevo.crm.common.service.dto.req.CrmLeadsReq;
import cn.mirevo.crm.common.service.dto.resp.CrmLeadsInfoResp;

public interface CrmLeadsService {

    /** The corp's leads with this mobile, or null. */
    CrmLeadsInfoResp getLeads(CrmLeadsInfoReq req);

    boolean exists(CrmLeadsInfoReq req);

    void addLeads(CrmLeadsReq req);

    void updateLeadsLatestRefreshTime(Long bizId, String mobile, Date refreshTime, LeadsViewStatus viewStatus);
}
