/*
 * Describes one release log entry: where the customer was released from and bound to, the reason
 * and task, the operator and time, and the customer's number and mobile.
 */
package cn.mirevo.customer.center.dto.resp;

import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.alloc.CrmLeadsAllocRuleDto;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomerReleaselogResp implements Serializable {

    /**
     * 来源与去向
     */
    private String op;

    /**
     * 释放原因
     */
    private String releaseReason;

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 从哪个归属顾问 或 业务线 放出去
     */
    private IdAndNameDto releaseFrom;

    /**
     * 分给哪个归属顾问 或 业务线
     */
    private IdAndNameDto bindTo;

    /**
     * 操作人
     */
    private IdAndNameDto opUser;

    /**
     * 操作时间
     */
    private Date opTime;

    /**
     * Allocation rule attached to the entry; like releaseFrom, bindTo and opUser, it is a nested
     * object rather than a plain id.
     */
    private CrmLeadsAllocRuleDto allocRuleDto;

    /**
     * 客户编号
     */
    private String customerNum;

    /**
     * 客户手机号（只在不按客户编号过滤时给出）
     */
    private String mobile;

}
