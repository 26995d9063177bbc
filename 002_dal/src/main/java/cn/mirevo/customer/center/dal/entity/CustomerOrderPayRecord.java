/*
 * Maps one row of the customer_order_pay_record table to a mutable MyBatis-Plus entity, holding
 * one payment against a customer order: channel, amounts, status, third-party references and the
 * request, response and status of a sync step. Lombok generates getters, setters, equals,
 * hashCode, toString, a builder and both constructors, so rows can be built field by field before
 * insert or filled by the mapper on select. Each @Column name is the underscore form of its
 * camelCase field name, which is also the column MyBatis-Plus derives from a field name by
 * default.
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

/**
 * 客户订单支付流水
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_order_pay_record")
public class CustomerOrderPayRecord {

	/**
	 * IdType.AUTO leaves the key to the database's auto-increment, so a new record is built with
	 * id null and MyBatis-Plus fills it with the generated key after insert.
	 */
	@TableId(value = "id", type = IdType.AUTO)
	private Long id;
	
	/**
	 * 组织编码
	 */
	private String num;

	/**
	 * 业务id
	 */
	@Column(name = "biz_id")
	private Long bizId;

	/**
	 * 企业id（组织编码）
	 */
	@Column(name = "corp_id")
	private String corpId;
	
	/**
	 * 订单id
	 */
	@Column(name = "order_no")
	private String orderNo;

	/**
	 * 支付渠道 1-微信 2-线下 3-支付宝 4-对公转账 5-余额 6-其他 7-银行卡 8-赠送 9-系统软删单
	 */
	@Column(name = "channel_type")
	private Integer channelType;

	/**
	 * 第三方支付流水号
	 */
	@Column(name = "pay_no")
	private String payNo;

	/**
	 * 支付金额 单位为分
	 */
	@Column(name = "pay_amount")
	private Long payAmount;

	/**
	 * 支付时间
	 */
	@Column(name = "pay_time")
	private Date payTime;

	/**
	 * 状态 0:未支付1:支付成功, 2:退款
	 */
	@Column(name = "pay_status")
	private Integer payStatus;

	/**
	 * 关联业务类型，比如售后单
	 */
	@Column(name = "fk_type")
	private String fkType;

	/**
	 * 关联业务id
	 */
	@Column(name = "fk_id")
	private String fkId;

	/**
	 * 本次实付金额，单位为分
	 */
	@Column(name = "post_amount")
	private Long postAmount;

	/**
	 * 交易类型 与渠道类型相关,保留字段(微信是商户号,支付宝是买家id)
	 */
	@Column(name = "transaction")
	private String transaction;

	/**
	 * 支付账户
	 */
	@Column(name = "platform_type")
	private Integer platformType;

	/**
	 * 创建时间
	 */
	@Column(name = "create_time")
	private Date createTime;

	/**
	 * 修改时间
	 */
	@Column(name = "update_time")
	private Date updateTime;

	/**
	 * 支付凭证
	 */
	@Column(name = "payment_voucher_url")
	private String paymentVoucherUrl;

	/**
	 * 微信支付请求号（用于支付回来时查询支付信息）
	 */
	@Column(name = "request_id")
	private String requestId;

	/**
	 * 微信支付异步商品id，支付回来时查询支付信息有用
	 */
	@Column(name = "wework_product_id")
	private String weworkProductId;

	/**
	 * 同步洋钥回款配置返回值
	 */
	@Column(name = "yy_collection_save_resp")
	private String yyCollectionSaveResp;

	/**
	 * 同步洋钥回款配置请求参数
	 */
	@Column(name = "yy_collection_save_req")
	private String yyCollectionSaveReq;

	/**
	 * 同步洋钥回款配置返回状态
	 */
	@Column(name = "sync_yy_status")
	private Integer syncYyStatus;
	
}
