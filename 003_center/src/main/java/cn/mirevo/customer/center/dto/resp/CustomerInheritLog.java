/*
 * Wraps one page of CustomerInheritLogResp entries with the PageDto that describes that page.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerInheritLog implements Serializable {
    private List<CustomerInheritLogResp> logResps;
    private PageDto pageDto;
}
