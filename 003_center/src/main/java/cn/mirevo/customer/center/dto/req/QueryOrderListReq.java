/*
 * Filter and paging criteria for an order list query: order time, add time and paid amount are
 * ranges given as start and end pairs, user, mobile and order number come in single and list
 * forms, and a PageDto carries the paging.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class QueryOrderListReq implements Serializable {
    private Long bizId;
    private String orderNo;
    private String skuName;
    private Date orderTimeStart;
    private Date orderTimeEnd;
    private Date addTimeStart;
    private Date addTimeEnd;
    private Long paidAmountStart;
    private Long paidAmountEnd;
    private String nameOrMobile;
    private Long userId;
    private List<Long> userIds;
    private String source;
    private PageDto pageDto;
    private List<String> mobiles;
    private List<String> orderNos;
}
