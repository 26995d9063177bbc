/*
 * Carries one customer's reading of a shared radar link, for display: who the customer is, which
 * link, how long and how far they read, when, and who shared it.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomerRadarInfoResp implements Serializable {

    /**
     * 客户头像
     */
    private String customerAvatar;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * 客户所属企业
     */
    private String customerCorpName;

    /**
     * 客户类型
     */
    private Integer customerType;

    /**
     * 雷达标题
     */
    private String radarTitle;

    /**
     * 雷达链接
     */
    private String radarUrl;

    /**
     * 阅读时长
     */
    private Long duration;

    /**
     * 阅读进度
     */
    private Integer progress;

    /**
     * 阅读时间
     */
    private Date viewTime;

    /**
     * 成员id
     */
    private String weworkUserNum;


    /**
     * 分享人名称
     */
    private String shareUserName;
}
