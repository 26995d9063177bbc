/*
 * Combines a customer's identity row with profile data. The identity part is the customer and main
 * numbers, the id type, the two ids, the union and contact ids and two mobiles. The profile part
 * is name, area, avatar, company, type, gender, remark, source, region, channel and promoter.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 客户详情：身份信息加客户资料
 */
@Data
public class CustomerDetailResp implements Serializable {

    private String customerNum;
    private String mainNum;
    private Integer idType;
    private String id1;
    private String id2;
    private String unionId;
    private String contactId;
    private String mobile1;
    private String mobile2;

    private String name;
    private String area;
    private String avatar;
    private String corpName;
    private String corpFullName;
    private Integer type;
    private Integer gender;
    private String remark;
    private String source;
    private String region;
    /**
     * 渠道编号
     */
    private String channelId;
    private Long promoterId;
}
