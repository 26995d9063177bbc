package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import cn.mirevo.customer.center.dto.req.ExtendFieldDto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;
import java.util.List;

/**
 * 客户订单新增请求基类
 *
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class OrderReq extends BaseReq {

    /**
     * 主键ID
     */
    private Long customerOrderId;

    /**
     * 客户订单号
     */
    private String customerOrderNum;

    /**
     * 交易号
     */
    private String orderNo;

    /**
     * sku编码
     */
    private String skuNo;

    /**
     * sku名称
     */
    private String skuName;

    /**
     * sku主图URL
     */
    private String skuImgUrl;

    /**
     * sku原价
     */
    private Long skuAmount;

    /**
     * 全域ID--企业ID
     */
    private String corpId;

    /**
     * 商品子单信息集合
     */
    private List<OrderSkuListReq> orderSkuListReqs;

    /**
     * 订单原价
     */
    private Long orderAmount;

    /**
     * 实际支付金额
     */
    private Long paidAmount;

    /**
     * 订单实收金额
     */
    private Long shouldPayAmount;


    /**
     * 退款时间
     */
    private Date refundTime;

    /**
     * 支付状态
     */
    private Integer payStatus;

    /**
     * 退款编号
     */
    private String refundNo;

    /**
     * 退款金额
     */
    private Long refundAmount;

    /**
     * 支付时间
     */
    private Date payTime;

    /**
     * 订单状态
     */
    private Integer refundStatus;

    /**
     * 操作人id(报名人id)
     */
    private Long createBy;

    /**
     * 订单创建时间
     */
    private Date createTime;

    /**
     * 交易备注
     */
    private String remark;

    /**
     * 来源类型
     */
    private String fkType;

    /**
     * 来源id
     */
    private String fkId;

    /**
     * 删除标记
     */
    private Integer isDeleted;

    /**
     * 客户手机号
     */
    private String customerMobile;

    /**
     * 客户姓名
     */
    private String customerName;

    /**
     * 支付凭证url
     */
    private String paymentVoucherUrl;

    /**
     * 业绩部门id
     */
    private Long achieveDepartId;

    /**
     * 折扣金额
     */
    private Long discountAmount;

    /**
     * 支付流水号
     */
    private String payNo;

    /**
     * 支付渠道类型
     */
    private Integer paidChannelType;

    /**
     * 出单方式
     */
    private Integer entryMethod;

    /**
     * 前置员工id
     */
    private Long beforeOrderUser;

    /**
     * 后置员工id
     */
    private Long afterOrderUser;


    /**
     * 业绩占比
     */
    private Double performanceRate;

    /**
     * 动态自定义字段
     */
    private List<ExtendFieldDto> dynamicColValue;
}
