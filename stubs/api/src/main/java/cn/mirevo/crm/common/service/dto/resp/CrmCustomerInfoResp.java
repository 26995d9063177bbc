// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CrmCustomerInfoResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String netSchoolUserId;
}
