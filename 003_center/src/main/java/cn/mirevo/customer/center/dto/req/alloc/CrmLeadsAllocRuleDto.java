package cn.mirevo.customer.center.dto.req.alloc;

import java.io.Serializable;

import lombok.Data;

/**
 * 线索流转规则信息
 */
@Data
public class CrmLeadsAllocRuleDto implements Serializable {
}
