/*
 * SKU lines of orders: the inherited CRUD methods plus lookups from order to SKUs, from SKUs back
 * to orders, and from a SKU name.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.annotations.MapF2L;
import cn.mirevo.customer.center.dal.entity.OrderSkuList;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 订单商品 Mapper
 */
public interface OrderSkuListMapper extends BaseMapper<OrderSkuList> {

    /**
     * 订单的第一个商品编号
     */
    String querySkuNoByOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /**
     * 订单号 -> 商品编号
     */
    @MapF2L
    Map<String, List<String>> queryOrderSkuNosMap(@Param("orderNos") List<String> orderNos);

    /**
     * Takes no bizId, so the order numbers alone select the rows.
     */
    List<OrderSkuList> querySkuListByOrderNos(@Param("orderNos") List<String> orderNos);

    /**
     * The reverse of the lookups above: order numbers within this business that hold any of the
     * given SKU numbers.
     */
    List<String> queryOrderNoBySkuNo(@Param("bizId") Long bizId, @Param("skuNos") Collection<String> skuNos);

    /**
     * All SKU lines of one order, limited to one business.
     */
    List<OrderSkuList> selectByBizIdAndOrderNo(@Param("bizId") Long bizId, @Param("orderNo") String orderNo);

    /**
     * 按商品名称模糊查询，每个商品编号一行
     */
    List<OrderSkuList> querySkuListBySkuName(@Param("bizId") Long bizId, @Param("skuName") String skuName);
}
