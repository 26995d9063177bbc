/*
 * Carries one SKU line of an order back to callers, holding the SKU's identity, price in fen,
 * quantity, payment time and coded source, address and goods-type flags, plus lists of course
 * formats and live platforms. Lombok's @Data generates the getters, setters, equals, hashCode and
 * toString, and Serializable lets instances be serialized.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单商品关系表返回 dto
 */
@Data
public class OrderSkuResp implements Serializable {

    /**
     * 业务ID
     */
    private Long bizId;

    /**
     * 企业id
     */
    private String corpId;

    /**
     * 订单号
     */
    private String orderNo;

    /**
     * 系统SKU编号
     */
    private String skuNo;

    /**
     * 标品名称
     */
    private String skuName;

    /**
     * 标品图片
     */
    private String skuImgUrl;

    /**
     * SKU价格，单位分
     */
    private Long skuAmount;

    /**
     * 备注，原价/折扣，第几周年，后续可选修改等注释
     */
    private String remark;

    /**
     * 商品数量
     */
    private Long goodsNum;

    /**
     * 支付时间
     */
    private Date paidTime;

    /**
     * 商品来源(0通用1系统2临时创建)
     */
    private Integer source;

    /**
     * 是否需要收货地址, 0:否, 1:是
     */
    private Integer needAddress;

    /**
     * 商品类型(0课程1直播)
     */
    private Integer goodsType;

    /**
     * 课程形式
     */
    private List<String> courseFormats;

    /**
     * 直播平台
     */
    private List<String> livePlatforms;

    /**
     * Holds an order's aggregate payment figures, the order total and paid total both in fen.
     * Because it is static, it can be built without an outer OrderSkuResp instance.
     */
    @Data
    public static class PayRecordStatisticsResp implements Serializable {

        /**
         * 订单总金额，单位分
         */
        private Long totalOrderAmount;

        /**
         * 付款总金额，单位分
         */
        private Long totalPayAmount;

        /**
         * 剩余应缴费总金额
         */
        private Long totalRemainAmount;

    }
}
