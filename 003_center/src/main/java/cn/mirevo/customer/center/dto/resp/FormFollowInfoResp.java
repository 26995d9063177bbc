/*
 * Describes a submitted form for a follow-up view: the form name, the customer's profile details,
 * the owning employee, who shared it and the list of submitted entries.
 */
package cn.mirevo.customer.center.dto.resp;

import cn.mirevo.customer.center.dto.req.follow.FormSubmitDto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class FormFollowInfoResp implements Serializable {
    /**
     * 表单名称
     */
    private String formName;
    /**
     * 头像
     */
    private String customerAvatar;
    /**
     * 客户昵称
     */
    private String customerName;
    /**
     * 客户所在企业
     */
    private String customerCorpName;
    /**
     * 客户类型
     */
    private Integer customerType;
    /**
     * 所属员工
     */
    private String weworkUserNum;
    /**
     * 分享人姓名
     */
    private String shareUserName;

    private String dynamicFormId;

    /**
     * Each FormSubmitDto holds one submitted entry; the list stays null until a caller sets it,
     * since no default is assigned.
     */
    private List<FormSubmitDto> submitList;
}
