/*
 * Carries one follow-up record in a response: its type, time, source, owner and content, where
 * content appears as a raw string, a display text and a parsed JsonContentDto; the class has no
 * logic beyond accessors.
 */
package cn.mirevo.customer.center.dto.resp;

import cn.mirevo.customer.center.dto.req.follow.JsonContentDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.Date;

/**
 * Lombok generates the accessors, toString, equals and hashCode over every field, so two instances
 * with equal field values compare equal.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class FollowResp implements Serializable {
    /**
     * 跟进类型
     */
    private Integer followType;
    /**
     * 跟进内容
     */
    private String followContent;

    /**
     * 跟进内容文本
     */
    private String viewContent;
    /**
     * 微信客户编号
     */
    private String customerNum;
    /**
     * 跟进时间
     */
    private Date followTime;
    /**
     * 跟进内容
     */
    private JsonContentDto jsonContent;
    /**
     * 内容来源
     */
    private String source;
    /**
     * 跟进人id
     */
    private Long userId;
    /**
     * 所属员工
     */
    private String weworkUserNum;
    /**
     * 所属员工名称
     */
    private String weworkUserName;

    private String productLineId;

    private String commonCustomerNum;
}
