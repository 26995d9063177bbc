package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.OrderDictionary;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * order_dictionary: shared table, one row per business.
 */
public interface OrderDictionaryMapper extends BaseMapper<OrderDictionary> {
}
