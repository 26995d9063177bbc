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
}
