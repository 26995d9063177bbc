package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 跟进信息
 */
@Data
public class FollowInfoDto implements Serializable {
}
