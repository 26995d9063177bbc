/*
 * Flat view of one order, used both for list rows and for detail pages. It holds the order's
 * identity and source, its status codes with texts, nested SKU, pay, logistics and refund lists,
 * and extension fields. It also holds the amounts, first-payment data, delivery and customer
 * contact, owner and department, entry data, consultant, service periods and school and channel
 * extras.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单列表的一行，也是订单详情
 */
@Data
public class OrderListResp implements Serializable {

    /**
     * 订单 num
     */
    private String id;
    private Long bizId;
    private String corpId;
    private String orderNo;
    private Date orderTime;
    private String source;
    private String sourceDesc;
    private String remark;

    /**
     * 订单状态
     */
    private Integer status;
    /**
     * Display text for status.
     */
    private String statusDesc;
    private Integer orderStatus;
    private Integer syncYyStatus;

    private List<OrderSkuResp> skuList;
    /**
     * SKU names alone, next to the full skuList.
     */
    private List<String> skuNames;
    private List<OrderPayRecordResp> payRecordList;
    private List<LogisticsResp> logisticsList;
    private List<RefundOrderListResp> refundOrderList;
    /**
     * 扩展字段（字段名沿用 extendFiled）
     */
    private List<ExtendFieldResp> extendFiled;

    /**
     * 金额，单位为分
     */
    private Long orderAmount;
    private Long discountAmount;
    private Long paidAmount;
    private Long shouldPayAmount;
    private Long refundAmount;

    /**
     * 首笔支付的渠道、渠道描述、流水号
     */
    private Integer paidChannelType;
    private String paidTypeDesc;
    private String payNo;

    /**
     * Delivery address, followed by the receiver's name and phone.
     */
    private String deliveryAddress;
    private String receiveName;
    private String receiveTel;
    private String customerNum;
    private String customerMobile;
    private String customerName;

    private Long userId;
    private String userName;
    /**
     * Department credited with the order; achieveDepartDesc holds its name.
     */
    private Long achieveDepartId;
    private String achieveDepartDesc;
    /**
     * 录入人、录入时间、录入方式
     */
    private String entryUser;
    private Date entryTime;
    private Integer isEntry;
    private Long createBy;
    private Long promoterId;
    /**
     * Consultant id, with the name in consultantName.
     */
    private Long consultantId;
    private String consultantName;

    /**
     * 服务期（月）
     */
    private Integer realServicePeriod;
    private Date realServicePeriodTime;
    private Integer freeServicePeriod;
    private Date freeServicePeriodTime;
    /**
     * Begin and end of the order's validity window.
     */
    private Date validateDateBegin;
    private Date validateDateEnd;

    private Long netSchoolId;
    private Integer isNetSchoolOrder;
    private Boolean canBeDecode;
    private String studentTypeName;
    private String channelName;
    private String payGroupName;
    private String qqWechat;
}
