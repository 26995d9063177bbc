/*
 * Changes a customer's mobile number and profile on top of BaseReq, declaring no validation of its
 * own.
 */
package cn.mirevo.customer.center.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 修改客户手机号及资料
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ModMobileReq extends BaseReq {

    private String mobile1;
    /**
     * false: 不解绑被替换的手机号；为空按 true
     */
    private Boolean delOldMobile;
    /**
     * Unchecked here; callers must validate it.
     */
    private String moduleType;

    private String name;
    private Integer gender;
    /**
     * 渠道编号
     */
    private String channelId;
    private String area;
    /**
     * 描述，存为客户备注
     */
    private String description;
    private Long promoterId;
}
