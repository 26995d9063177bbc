// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.service.dto.req;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomerAreaReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;
    private List<String> customerNums;
    private Date startTime;
    private Date endTime;
}
