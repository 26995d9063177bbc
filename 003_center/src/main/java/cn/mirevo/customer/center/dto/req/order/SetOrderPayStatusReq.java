package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Description: 设置订单支付状态
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class SetOrderPayStatusReq extends BaseReq {

	/**
	 * 订单号 - 唯一标识
	 */
	private String orderNo;

	/**
	 * 已支付总金额
	 */
	private Long paidAmount;

	/**
	 * 支付状态
 	 */
	private Integer payStatus;

	/**
	 * 结转金额
	 */
	private Long carriedAmount;

	/**
	 * 退款状态
	 */
	private Integer refundStatus;

	/**
	 * 订单状态
	 */
	private Integer orderStatus;

	/**
	 * 销售节点，记为订单的业绩部门
	 */
	private Long saleNodeId;
}
