/*
 * Maps one SKU line of an order, so an order with several products has several rows that share
 * orderNo. Lombok @Data supplies accessors only, so rows are built with setters, and the database
 * assigns id on insert. Amounts are Long values: skuAmount is the list price, and totalPrice
 * stands beside goodsNum.
 */
package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.Data;

/**
 * 订单商品（一个订单的 sku 子单）
 */
@Data
@TableName("order_sku_list")
public class OrderSkuList {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    @Column(name = "order_no")
    private String orderNo;

    @Column(name = "sku_no")
    private String skuNo;

    @Column(name = "sku_name")
    private String skuName;

    @Column(name = "sku_img_url")
    private String skuImgUrl;

    /**
     * sku原价
     */
    @Column(name = "sku_amount")
    private Long skuAmount;

    private String remark;

    /**
     * 商品数量
     */
    @Column(name = "goods_num")
    private Long goodsNum;

    /**
     * 平台子订单号
     */
    private String oid;

    @Column(name = "total_price")
    private Long totalPrice;

    private String alias;

    @Column(name = "goods_url")
    private String goodsUrl;

    @Column(name = "sku_properties")
    private String skuProperties;

    /**
     * platformType and oid together name the line on an outside platform; CustomerRefundOrder
     * keeps the same pair.
     */
    @Column(name = "platform_type")
    private Integer platformType;

    /**
     * isDeleted marks a removed line. The table records only times here, with no createBy or
     * updateBy column.
     */
    @Column(name = "is_deleted")
    private Integer isDeleted;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
