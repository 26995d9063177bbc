// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class CrmLeadsReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String corpId;
    private String mobile;
    private String name;
    private Long allocUserId;
    private Long tradeAmount;
    private Long channelId;
    /** A SourceType value. */
    private Integer sourceType;
}
