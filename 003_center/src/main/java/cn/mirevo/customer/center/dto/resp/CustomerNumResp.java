/*
 * Serializable response linking a customer number to its main account, contact, mobile and WeChat
 * identifiers. Every field is a string, and Lombok generates the accessors.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class CustomerNumResp implements Serializable {
    /**
     * The fixed version id keeps serialized instances compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -2352358615170884098L;

    /**
     * 客户编号
     */
    private String customerNum;
    /**
     * 主账号编码
     */
    private String mainNum;
    /**
     * 联系人ID
     */
    private String contactId;
    /**
     * 微信关联的openId
     */
    private String openId;
    /**
     * 微信关联的appId
     */
    private String appId;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 微信关联的unionId
     */
    private String unionId;

}
