/*
 * Carries one product line of an order, with sku identity, unit price in fen, quantity, total
 * price, platform sub-order number and platform type. Lombok's @Data makes the accessors, and the
 * callSuper flags make equals, hashCode and toString also cover the fields inherited from BaseReq.
 */
package cn.mirevo.customer.center.dto.req.order;

import cn.mirevo.customer.center.dto.req.BaseReq;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @Description: 订单关联商品list请求参数
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class OrderSkuListReq extends BaseReq {

    /**
     * 	商品sku no
     */
    private String skuNo;

    /**
     * 	商品name
     */
    private String skuName;

    /**
     * 	商品图片-主图优先,没有子图补偿
     */
    private String skuImgUrl;

    /**
     * 	商品价格 单位 分 / 开方造价
     */
    private Long skuAmount;

    /**
     * 	sku备注
     */
    private String remark;

    /**
     * 商品类型（网校商品编号的一部分）
     */
    private Integer skuType;

    /**
     * 商品数量
     */
    private Long goodsNum;

    /**
     * 平台子订单号
     */
    private String oid;

    /**
     * 商品总价
     */
    private Long totalPrice;

    /**
     * The three fields from here down have no stated format or unit, and nothing in this class
     * checks them, so any string or null is kept as given.
     */
    private String alias;

    private String goodsUrl;

    private String skuProperties;

    /**
     * 平台类型 {@link cn.mirevo.customer.center.enums.electricity.PlatformEnum}
     */
    private Integer platformType;
}
