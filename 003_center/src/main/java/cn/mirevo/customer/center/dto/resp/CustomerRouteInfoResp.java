/*
 * Represents one step in a customer's path: its source as a numeric type and as text, when it
 * happened, and radar or form follow-up details.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class CustomerRouteInfoResp implements Serializable {

    /**
     * 路径来源
     */
    private Integer type;

    /**
     * 路径来源
     */
    private String typeValue;

    /**
     * 路径产生时间
     */
    private Date createTime;

    /**
     * 雷达信息
     */
    private CustomerRadarInfoResp radarInfoResp;

    /**
     * 表单联动信息
     */
    private FormFollowInfoResp formInfoResp;

}
