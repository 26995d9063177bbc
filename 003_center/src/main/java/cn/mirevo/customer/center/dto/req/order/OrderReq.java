package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import cn.mirevo.customer.center.dto.req.ExtendFieldDto;

import com.google.common.base.Preconditions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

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

    /**
     * 订单状态
     */
    private Integer status;

    private Integer type;

    /**
     * 支付方式
     */
    private Integer payType;

    /**
     * 平台类型 {@link cn.mirevo.customer.center.enums.electricity.PlatformEnum}
     */
    private Integer platformType;

    /**
     * 来源系统，"scrm-open-api" 为网校订单
     */
    private String originSys;

    /**
     * 发送方的更新时间，用于丢弃过期的重复消息
     */
    private Date updateTime;

    /**
     * 结转金额
     */
    private Long carriedAmount;

    /**
     * 留存费用
     */
    private Long stayFee;

    /**
     * 店铺
     */
    private String shopId;

    private String shopName;

    /**
     * 收货信息
     */
    private String deliveryAddress;

    private String receiveName;

    private String receiveTel;

    /**
     * sku 数量，默认 1
     */
    private Integer skuCount;

    /**
     * 推广人
     */
    private Long promoterId;

    /**
     * 课程顾问
     */
    private Long consultantId;

    /**
     * 学员类型 1:合作单位 2:社会生
     */
    private Integer studentType;

    /**
     * 渠道编号
     */
    private String channelNum;

    /**
     * 支付分组
     */
    private String payGroupKey;

    /**
     * 学校（网校）id
     */
    private Long schoolId;

    /**
     * 服务期（月）
     */
    private Integer realServicePeriod;

    private Date realServicePeriodTime;

    /**
     * 赠送服务期（月）
     */
    private Integer freeServicePeriod;

    private Date freeServicePeriodTime;

    /**
     * 是否含实物
     */
    private Boolean isContainPhysical;

    private String qqWechat;

    /**
     * 有效期
     */
    private Date validateDateBegin;

    private Date validateDateEnd;

    /**
     * 1: 新线索
     */
    private Integer newLeads;

    /**
     * 查询条件：订单来源、下单时间范围
     */
    private String orderSource;

    private Date orderTimeStart;

    private Date orderTimeEnd;

    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(source), "source不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo不能为空");
    }

    /**
     * 客户号与客户手机号至少有一个
     */
    public void validateCustomerNumAndMobile() {
        Preconditions.checkArgument(StringUtils.isNotBlank(customerNum) || StringUtils.isNotBlank(customerMobile),
                "customerNum和customerMobile不能都为空");
    }
}
