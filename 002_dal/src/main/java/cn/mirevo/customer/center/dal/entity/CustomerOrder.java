/*
 * Maps one row of the customer_order table to a mutable MyBatis-Plus entity. It holds an order's
 * customer, product, payment, refund, shop, delivery, service-period and accounting-sync fields.
 * Lombok generates accessors, equals/hashCode/toString, a builder, and no-argument and
 * all-argument constructors. The builder relies on the all-argument constructor, because Lombok
 * stops creating one for it once a no-argument constructor is declared. The class holds no logic:
 * callers or the mapper fill every value.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_order")
public class CustomerOrder {

	/**
	 * IdType.AUTO leaves the key to the database's auto-increment column. The id stays null on an
	 * object built for insert, and MyBatis-Plus writes the generated key back into it after the
	 * insert.
	 */
	@TableId(value = "id", type = IdType.AUTO)
    private Long id;
	
	/**
	 * This field, source, remark, status and type have no explicit column name here, unlike the
	 * annotated fields around them.
	 */
	private String num;
	
	@Column(name = "biz_id")
	private Long bizId;
	
	@Column(name = "corp_id")
	private String corpId;
	
	@Column(name = "user_id")
	private Long userId;
	
	@Column(name = "wework_user_num")
	private String weworkUserNum;
	
	@Column(name = "customer_num")
	private String customerNum;
	
	@Column(name = "product_line_id")
	private String productLineId;
	
	private String source;
	
	@Column(name = "order_no")
	private String orderNo;
	
	/**
	 * Date fields are mutable java.util.Date objects. The generated getters return the stored
	 * instance, so changing a returned Date also changes this entity.
	 */
	@Column(name = "order_time")
	private Date orderTime;
	
	@Column(name = "sku_no")
	private String skuNo;
	
	@Column(name = "sku_name")
	private String skuName;
	
	@Column(name = "sku_img_url")
	private String skuImgUrl;
	
	/**
	 * The amount fields are all boxed Long: order, paid, discount, refund, should-pay, carried and
	 * stay fee. Any of them can be null, and the class enforces no arithmetic relation between
	 * them.
	 */
	@Column(name = "order_amount")
	private Long orderAmount;
	
	@Column(name = "paid_amount")
	private Long paidAmount;
	
	@Column(name = "discount_amount")
	private Long discountAmount;
	
	@Column(name = "refund_no")
	private String refundNo;
	
	/**
	 * Status, type and flag fields are boxed Integer codes, so null means unset rather than zero.
	 * No enum or range check constrains them in this class.
	 */
	@Column(name = "pay_status")
	private Integer payStatus;
	
	@Column(name = "refund_amount")
	private Long refundAmount;
	
	@Column(name = "refund_time")
	private Date refundTime;
	
	@Column(name = "refund_status")
	private Integer refundStatus;
	
	private String remark;
	
	@Column(name = "fk_type")
	private String fkType;
	
	@Column(name = "fk_id")
	private String fkId;
	
	@Column(name = "create_by")
	private Long createBy;
	
	@Column(name = "create_time")
	private Date createTime;
	
	@Column(name = "update_time")
	private Date updateTime;
	
	@Column(name = "is_deleted")
	private Integer isDeleted;

    @Column(name = "achieve_depart_id")
    private Long achieveDepartId;
    /**
     * dynamicCol is a free-form String, and nothing here restricts its format.
     */
    @Column(name="dynamic_col")
    private String dynamicCol;
    
    @Column(name="entry_method")
	private Integer entryMethod;
    
	/**
	 * 客户名称
	 */
	@Column(name = "customer_name")
	private String customerName;

	/**
	 * 客户手机号
	 */
	@Column(name = "customer_mobile")
	private String customerMobile;

	/**
	 * 订单状态，按 platformType 解读（无平台时为 OrderStatusEnum）
	 */
	private Integer status;

	private Integer type;

	@Column(name = "pay_type")
	private Integer payType;

	@Column(name = "pay_time")
	private Date payTime;

	/**
	 * 订单实收金额
	 */
	@Column(name = "should_pay_amount")
	private Long shouldPayAmount;

	/**
	 * 结转金额
	 */
	@Column(name = "carried_amount")
	private Long carriedAmount;

	/**
	 * 留存费用
	 */
	@Column(name = "stay_fee")
	private Long stayFee;

	@Column(name = "platform_type")
	private Integer platformType;

	@Column(name = "shop_id")
	private String shopId;

	@Column(name = "shop_name")
	private String shopName;

	@Column(name = "delivery_address")
	private String deliveryAddress;

	@Column(name = "receive_name")
	private String receiveName;

	@Column(name = "receive_tel")
	private String receiveTel;

	@Column(name = "promoter_id")
	private Long promoterId;

	@Column(name = "consultant_id")
	private Long consultantId;

	/**
	 * 学员类型 1:合作单位 2:社会生
	 */
	@Column(name = "student_type")
	private Integer studentType;

	@Column(name = "channel_num")
	private String channelNum;

	@Column(name = "pay_group_key")
	private String payGroupKey;

	@Column(name = "school_id")
	private Long schoolId;

	@Column(name = "is_net_school_order")
	private Integer isNetSchoolOrder;

	/**
	 * Each service period is stored as an Integer count plus a separate Date. Nothing here keeps
	 * the count and the Date consistent with each other.
	 */
	@Column(name = "real_service_period")
	private Integer realServicePeriod;

	@Column(name = "real_service_period_time")
	private Date realServicePeriodTime;

	@Column(name = "free_service_period")
	private Integer freeServicePeriod;

	@Column(name = "free_service_period_time")
	private Date freeServicePeriodTime;

	@Column(name = "is_contain_physical")
	private Integer isContainPhysical;

	@Column(name = "qq_wechat")
	private String qqWechat;

	/**
	 * No check here ensures that validateDateBegin falls before validateDateEnd.
	 */
	@Column(name = "validate_date_begin")
	private Date validateDateBegin;

	@Column(name = "validate_date_end")
	private Date validateDateEnd;

	/**
	 * 学员编号：同一商户、学校下同一手机号共用一个，按 MAX+1 递增
	 */
	@Column(name = "customer_code")
	private Long customerCode;

	/**
	 * 用友客户编码
	 */
	@Column(name = "yy_customer_code")
	private String yyCustomerCode;

	/**
	 * 同步用友履约义务请求参数
	 */
	@Column(name = "yy_revenue_contract_req")
	private String yyRevenueContractReq;

	/**
	 * 同步用友履约义务返回值
	 */
	@Column(name = "yy_revenue_contract_resp")
	private String yyRevenueContractResp;

	/**
	 * 同步用友状态 0:未同步/失败 1:成功
	 */
	@Column(name = "sync_yy_status")
	private Integer syncYyStatus;
}
