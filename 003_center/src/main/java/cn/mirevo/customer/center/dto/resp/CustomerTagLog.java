/*
 * Serializable Lombok @Data wrapper that pairs one page of tag log entries with its paging info.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerTagLog implements Serializable {
    private List<CustomerTagLogResp> respList;
    private PageDto pageDto;
}
