// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.req;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

@Data
public class SaleStateEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventUpStream;
    private Long biId;
    private String corpId;
    private Set<Long> needReCountUserId;
}
