/*
 * A two-field row holder; Lombok @Data gives accessors and value equality over both fields.
 */
package cn.mirevo.customer.center.dal.dto;

import lombok.Data;

/**
 * 客户编号与员工 id 的对应
 */
@Data
public class CustomerNumUserIdPair {

    private String customerNum;

    private Long userId;
}
