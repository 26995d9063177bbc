/*
 * Filters for a customer's events: type pairs, one extra field match, a time range and paging.
 */
package cn.mirevo.customer.center.dto.req.event;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 客户事件查询条件
 */
@Data
public class EventQueryParams implements Serializable {

    private Long bizId;
    private String customerNum;
    /**
     * 事件类型及其模块类型
     */
    private List<EventListQueryParams> typeParams;
    /**
     * 另加的精确匹配：field = value
     */
    private String field;
    /**
     * Typed as Object, so the matched value may be of any type.
     */
    private Object value;
    private Date startTime;
    private Date endTime;
    private PageDto pageDto;
}
