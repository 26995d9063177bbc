/*
 * Lombok bean that extends BaseReq with a follow type, follow and view text, a follow time, a
 * nested JsonContentDto and a user name.
 */
package cn.mirevo.customer.center.dto.req.follow;

import cn.mirevo.customer.center.dto.req.BaseReq;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;

/**
 * Setting callSuper on both annotations makes toString, equals and hashCode take in BaseReq's
 * fields as well as these.
 */
@ToString(callSuper = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class FollowReq extends BaseReq {
    private Integer followType;
    private String followContent;
    private String viewContent;
    private Date followTime;
    private JsonContentDto jsonContent;
    private String weworkUserName;
}
