/*
 * Holds one page of customer release log entries together with the paging data for that page.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerReleaselog implements Serializable {

    private List<CustomerReleaselogResp> respList;

    private PageDto pageDto;
}
