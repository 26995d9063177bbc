package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 客户阶段
 */
@Data
public class CsStage implements Serializable {
}
