// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class CrmCustomerIsAssociateReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
    private String customerNum;
    private String contactId;
    private Integer isAssociate;
}
