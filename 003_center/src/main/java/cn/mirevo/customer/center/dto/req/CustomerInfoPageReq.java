/*
 * Paging query for the customer page's orders, tracks and logs, adding a time window, paging and
 * filters to BaseReq's fields; nothing here is validated.
 */
package cn.mirevo.customer.center.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 客户页分页查询（订单、轨迹、日志）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CustomerInfoPageReq extends BaseReq {

    /**
     * The class does not check that startTime comes before endTime, or that either is set.
     */
    private Date startTime;
    private Date endTime;
    private PageDto pageDto;

    /**
     * true: 不按客户编号过滤
     */
    private Boolean excludeByCustomerNum;
    /**
     * 线索流转动作
     */
    private List<String> opList;
    /**
     * 轨迹类型，为空时查雷达和表单
     */
    private Integer routeType;

    private Boolean isSystemAdmin;
    private List<Long> excludeBizIds;
}
