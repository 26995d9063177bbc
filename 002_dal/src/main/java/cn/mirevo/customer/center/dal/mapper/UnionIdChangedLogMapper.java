package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.UnionIdChangedLog;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * union_id_changed_log：全局表，调用不带 bizId。
 */
public interface UnionIdChangedLogMapper extends BaseMapper<UnionIdChangedLog> {

    /**
     * The log row of this exact change, or null; (from_id, to_id) is unique.
     */
    UnionIdChangedLog selectByFromIdToId(@Param("fromId") String fromId, @Param("toId") String toId);

    /**
     * Inserts the row, or on an existing (from_id, to_id) only refreshes its updateTime.
     */
    int saveOrUpdate(UnionIdChangedLog log);
}
