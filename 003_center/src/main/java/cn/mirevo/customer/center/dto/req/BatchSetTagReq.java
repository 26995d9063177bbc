package cn.mirevo.customer.center.dto.req;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 批量设置客户标签
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class BatchSetTagReq extends BaseBatchReq<CustomerTagReq> {
}
