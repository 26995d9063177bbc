/*
 * Wraps one page of basic-info change log entries with the PageDto that describes that page.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerBasicInfoLog implements Serializable {
    private List<CustomerBasicInfoLogResp> infoLogResps;
    private PageDto pageDto;
}
