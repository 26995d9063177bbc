/*
 * Serializable Lombok row for a product payment report split by department, with order, paid and
 * remaining amounts as Long totals plus an order count, and a skuNos list beside the single skuNo.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Because depList holds rows of this same type, rows can nest into a tree, and serialising one row
 * carries its whole subtree.
 */
@Data
@NoArgsConstructor
public class OrderSkuDepPayRecordReportList implements Serializable {

    /**
     * 商品编号
     */
    private String skuNo;
    /**
     * 商品名称
     */
    private String skuName;
    /**
     * 商品编号列表
     */
    private List<String> skuNos;
    /**
     * 部门ID
     */
    private Long departId;
    /**
     * 部门名称
     */
    private String departName;
    /**
     * 总订单金额
     */
    private Long totalOrderAmount;


    /**
     * 付款金额
     */
    private Long totalPayAmount;

    /**
     * 剩余待付款金额
     */
    private Long totalRemainAmount;

    /**
     * 订单数
     */
    private Integer orderCount;

    /**
     * 部门课程数据
     */
    private List<OrderSkuDepPayRecordReportList> depList;
}
