/*
 * Serializable data holder for one event. It nests page, sharer, visitor, module and traffic
 * objects and a list of submitted form entries. Beside these it has flat fields for contact, group
 * membership, order, payment, refund and contract details. Lombok's @Data generates the accessors,
 * equals, hashCode and toString, so the class itself has no logic. Reference fields stay null
 * until set, and the two primitive booleans start as false. Because those booleans are named with
 * an "is" prefix, Lombok gives them accessors such as isNewMobile() and setNewMobile(), not
 * getIsNewMobile().
 */
package cn.mirevo.customer.center.dto.req.event;

import cn.mirevo.customer.center.dto.req.follow.FormSubmitDto;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 事件数据
 */
@Data
public class EventData implements Serializable {
    /**
     * 获客来源
     */
    private String accessNum;
    /**
     * 页面信息
     */
    private EventPage    page;
    /**
     * 分享者信息
     */
    private EventSharer  sharer;
    /**
     * 访客信息
     */
    private EventVisitor visitor;
    /**
     * 模块信息
     */
    private EventModule  module;
    /**
     * 流量信息
     */
    private AccessInfo accessInfo;

    /**
     * 表单数据
     */
    private List<FormSubmitDto> submitList;

    /*-----系統字段-----*/
    private boolean isNewMobile;
    /**
     * 手机号
     */
    private String  mobile;
    /**
     * 企微外部联系人id
     */
    private String  contactId;
    /**
     * 姓名
     */
    private String  name;
    /**
     * 头像地址
     */
    private String  avatar;
    /**
     * 注册的企业微信名称
     */
    private String  corpName;
    /**
     * 注册的企业微信全称
     */
    private String  corpFullName;
    /**
     * 类型
     */
    private Integer type;
    /**
     * 性别
     */
    private Integer gender;

    /**
     * 添加到客户表里的备注
     */
    private String remark;

    /**
     * 用户当前的标签
     */
    private List<String> weworkTagIds;
    /**
     * 加企微的员工编号
     */
    private String weworkUserNum;
    /**
     * 加企微的员工名字
     */
    private String weworkUserName;

    /**
     * 操作人id 的编号
     */
    private String opUserId;
    /**
     * 添加时间
     */
    private Date addTime;
    /**
     * 被客户删除的时间
     */
    private Date deletedTime;

    /**
     * 添加方式
     */
    private Integer addType;

    /**
     * 渠道活码的唯一键
     */
    private String state;

    /**
     * 群ID
     */
    private String weworkRoomId;

    /**
     * 群名称
     */
    private String roomName;

    private String memberId;

    /**
     * 入群时间
     */
    private Date joinTime;

    /**
     * 加群方式
     */
    private Integer joinScene;

    /**
     * 退群时间
     */
    private Date quitTime;

    /**
     * 退群方式
     */
    private Integer quitScene;

    /**
     * ownerId
     */
    private String ownerId;
    /**
     * fansId
     */
    private String fansId;
    /**
     * appId
     */
    private String appId;
    /**
     * openId
     */
    private String openId;
    /**
     * 操作时间
     */
    private Date operateTime;
    /**
     * orderNo
     */
    private String orderNo;
    /**
     * orderType
     */
    private String orderType;
    /**
     * orderAmount
     */
    private Long orderAmount;
    /**
     * createTime
     */
    private Date createTime;
    /**
     * payAmount
     */
    private Long payAmount;
    /**
     * payTime
     */
    private Date payTime;
    /**
     * payChannelName
     */
    private String payChannelName;
    /**
     * refundNo
     */
    private String refundNo;
    /**
     * refundAmount
     */
    private Long refundAmount;
    /**
     * refundTypeDesc
     */
    private String refundTypeDesc;
    /**
     * 退款时间
     */
    private Date refundTime;
    /**
     * 是否已签约
     */
    private boolean isContract;
    /**
     * id1
     */
    private String id1;
    /**
     * id1Type
     */
    private Integer id1Type;
    /**
     * id2
     */
    private String id2;
    /**
     * id2Type
     */
    private Integer id2Type;
    /**
     * 绑定关系
     */
    private String bindRelationsType;
    /**
     * 合同名称
     */
    private String contractName;
    /**
     * 用户名
     */
    private String userName;
}
