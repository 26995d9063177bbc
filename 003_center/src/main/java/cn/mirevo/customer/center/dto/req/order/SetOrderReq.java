package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Description: 设置订单归属
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class SetOrderReq extends BaseReq {

	/**
	 * 订单号 - 唯一标识
	 */
	private String orderNo;

	/**
	 * 归属用户id
	 */
	private Long belongUserId;

}
