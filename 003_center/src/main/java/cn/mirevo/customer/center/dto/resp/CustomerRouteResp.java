/*
 * Returns one page of customer path steps, each a CustomerRouteInfoResp, together with the paging
 * data for that page.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CustomerRouteResp implements Serializable {

    /**
     * 客户路径信息
     */
    private List<CustomerRouteInfoResp> routeInfoResps;

    /**
     * 分页数据
     */
    private PageDto pageDto;
}
