package cn.mirevo.customer.center.dto.req.event;

import java.io.Serializable;

import lombok.Data;

/**
 * 页面信息
 */
@Data
public class EventPage implements Serializable {
}
