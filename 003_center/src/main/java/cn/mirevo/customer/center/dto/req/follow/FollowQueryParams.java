/*
 * Holds the filters of a follow-up record query: record types, a time window, paging, sort order,
 * lead actions and employee ids. Because of callSuper, equals, hashCode and toString also cover
 * the fields inherited from BaseReq.
 */
package cn.mirevo.customer.center.dto.req.follow;

import cn.mirevo.customer.center.dto.req.BaseReq;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 跟进记录查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class FollowQueryParams extends BaseReq {

    /**
     * 1: 按跟进时间升序，否则降序
     */
    private Integer asc;
    private List<Integer> followTypes;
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
     * 按员工统计时的员工 id 和企微员工编号
     */
    private List<Long> userIds;
    private List<String> weworkNums;
}
