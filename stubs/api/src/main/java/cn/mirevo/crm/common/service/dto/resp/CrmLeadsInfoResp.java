// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CrmLeadsInfoResp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** -1 when the leads have no channel. */
    private Long channelId;
}
