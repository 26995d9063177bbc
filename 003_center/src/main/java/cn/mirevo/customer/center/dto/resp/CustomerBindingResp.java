/*
 * One binding between a customer number and an employee, given as a user id and a WeWork number,
 * within a business and product line. It also records the source, the unbind flag and the create,
 * update and delete times.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 客户绑定信息
 */
@Data
public class CustomerBindingResp implements Serializable {

    private Long bizId;
    private Long userId;
    private String weworkUserNum;
    private String customerNum;
    private String productLineId;
    private String source;
    /**
     * 解绑标志 1:已解绑
     */
    private Integer isDeleted;
    private Date deleteTime;
    private Date createTime;
    private Date updateTime;
}
