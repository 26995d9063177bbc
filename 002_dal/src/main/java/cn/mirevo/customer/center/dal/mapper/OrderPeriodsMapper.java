/*
 * Order class-hour rows, read and written through the inherited MyBatis-Plus CRUD methods plus one
 * lookup by order numbers.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.OrderPeriods;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 订单课时 Mapper
 */
public interface OrderPeriodsMapper extends BaseMapper<OrderPeriods> {

    /**
     * Takes no bizId, so the order numbers alone select the rows.
     */
    List<OrderPeriods> selectByOrderNos(@Param("orderNos") Collection<String> orderNos);
}
