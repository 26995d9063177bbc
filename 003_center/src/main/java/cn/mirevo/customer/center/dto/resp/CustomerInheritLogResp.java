package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户流转记录
 */
@Data
public class CustomerInheritLogResp implements Serializable {
    /**
     * 变更时间
     */
    private Date modTime;

    /**
     * 交接用户id： 原来的跟进人
     */
    private String handoverUserId;
    /**
     * 接替用户id： 现在的跟进人
     */
    private String takeoverUserId;
    /**
     * 内容
     */
    private String content;
    /**
     * 分配类型
     */
    private Integer allocateType;

    /**
     * 当前分配到的员工id
     */
    private String weworkUserNum;
    /**
     * 当前接手管理员
     */
    private String followUserName;
}
