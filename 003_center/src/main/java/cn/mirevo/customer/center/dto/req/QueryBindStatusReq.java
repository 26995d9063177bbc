/*
 * Carries one mobile number alongside BaseReq's fields, with no validation.
 */
package cn.mirevo.customer.center.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 查询手机号是否已绑定其他客户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class QueryBindStatusReq extends BaseReq {

    private String mobile;
}
