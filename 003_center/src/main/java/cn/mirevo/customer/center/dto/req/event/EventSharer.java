package cn.mirevo.customer.center.dto.req.event;

import java.io.Serializable;

import lombok.Data;

/**
 * 分享者信息
 */
@Data
public class EventSharer implements Serializable {
}
