package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.OrderDictionary;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 录单设置 Mapper
 */
public interface OrderDictionaryMapper extends BaseMapper<OrderDictionary> {
}
