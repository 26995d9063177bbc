/*
 * Returns one page of OrderListResp rows together with its PageDto paging data; both fields start
 * null and are filled through the Lombok setters.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PageOrderListResp implements Serializable {

    private List<OrderListResp> list;
    private PageDto pageDto;
}
