package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.UnionIdChanged;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * union_id_changed：全局表，调用不带 bizId。
 */
public interface UnionIdChangedMapper extends BaseMapper<UnionIdChanged> {

    /**
     * Rows whose union_id is in the collection; an empty or null collection gives an empty list.
     */
    List<UnionIdChanged> selectByUnionIds(@Param("unionIds") Collection<String> unionIds);

    /**
     * The row of one union id, or null; union_id is unique.
     */
    UnionIdChanged selectByUnionId(@Param("unionId") String unionId);

    /**
     * Inserts each row, or on an existing union_id overwrites its relatedUnionIds and updateTime.
     */
    int batchSaveOrUpdate(@Param("list") List<UnionIdChanged> list);
}
