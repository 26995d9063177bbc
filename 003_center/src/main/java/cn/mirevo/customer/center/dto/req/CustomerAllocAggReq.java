/*
 * Filters for aggregating lead-allocation records by employee, where only bizId is required.
 */
package cn.mirevo.customer.center.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 线索分配记录按员工聚合的查询条件
 */
@Data
public class CustomerAllocAggReq implements Serializable {

    private Long bizId;
    /**
     * 跟进时间范围，两端都有时才过滤
     */
    private Date startTime;
    private Date endTime;
    /**
     * 线索流转动作
     */
    private List<String> opList;
    /**
     * 员工编号
     */
    private List<String> userNums;
    /**
     * 空或 1: 按转入员工（bindTo）聚合，否则按转出员工（releaseFrom）
     */
    private Integer aggType;
    private List<String> customerNums;

    /**
     * Throws IllegalArgumentException when bizId is null. Empty opList, userNums or customerNums,
     * a null aggType and a lone time bound all pass.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
    }
}
