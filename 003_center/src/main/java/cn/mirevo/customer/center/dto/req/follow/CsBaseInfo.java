package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 客户基础信息
 */
@Data
public class CsBaseInfo implements Serializable {
}
