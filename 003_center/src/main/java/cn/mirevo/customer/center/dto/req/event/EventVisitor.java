package cn.mirevo.customer.center.dto.req.event;

import java.io.Serializable;

import lombok.Data;

/**
 * 访客信息
 */
@Data
public class EventVisitor implements Serializable {
}
