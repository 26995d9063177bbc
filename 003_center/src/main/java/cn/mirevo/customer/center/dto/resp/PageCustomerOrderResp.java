/*
 * Pairs one page of customer order rows with the PageDto that describes the paging, so callers get
 * both in a single serializable object.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 分页查询客户订单列表
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PageCustomerOrderResp implements Serializable {

    private List<CustomerOrderInfoResp> list;

    private PageDto pageDto;
}
