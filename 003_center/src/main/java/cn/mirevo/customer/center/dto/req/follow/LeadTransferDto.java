/*
 * Describes a lead moving from a releasing user to a bound user: the action text, release reason,
 * task name, the users and operator as id and name pairs, and the allocation rule applied.
 */
package cn.mirevo.customer.center.dto.req.follow;

import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.alloc.CrmLeadsAllocRuleDto;
import lombok.Data;

import java.io.Serializable;

@Data
public class LeadTransferDto implements Serializable {

    /**
     * 动作
     */
    private String op;

    /**
     * 释放理由
     */
    private String releaseReason;

    /**
     * 任务名
     */
    private String taskName;

    /**
     * 释放人信息（转出侧）
     */
    private IdAndNameDto releaseFrom;

    /**
     * 被绑定人信息（转入侧）
     */
    private IdAndNameDto bindTo;

    /**
     * 操作人信息
     */
    private IdAndNameDto opUser;

    /**
     * 流转规则信息
     */
    private CrmLeadsAllocRuleDto allocRuleDto;
}
