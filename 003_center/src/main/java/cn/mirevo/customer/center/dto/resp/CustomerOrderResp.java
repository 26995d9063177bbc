/*
 * Wraps one page of CustomerOrderInfoResp entries with the PageDto that describes that page.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
/**
 * 客户订单列表
 */
public class CustomerOrderResp implements Serializable {
    private List<CustomerOrderInfoResp> orderInfoResps;
    private PageDto pageDto;
}
