/*
 * Tuition finance report rows: the inherited CRUD methods, soft deletes by record num or by order
 * and data type, and a query with a matching count.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.dto.TuitionReportQuery;
import cn.mirevo.customer.center.dal.entity.TuitionReport;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 教务财收报表 Mapper
 */
public interface TuitionReportMapper extends BaseMapper<TuitionReport> {

    /**
     * 软删除一条收款或退款记录对应的行
     */
    void deleteByNum(@Param("bizId") Long bizId, @Param("businessDataType") String businessDataType, @Param("num") String num);

    /**
     * 软删除订单某类型的全部行
     */
    void deleteByOrderNoAndBusinessDataType(@Param("bizId") Long bizId, @Param("orderNo") String orderNo,
                                            @Param("businessDataType") String businessDataType);

    /**
     * The rows matching the query's filters.
     */
    List<TuitionReport> selectListByQuery(TuitionReportQuery query);

    /**
     * Counts the rows for the same query object, so a list and its total can share one filter.
     */
    int selectCountByQuery(TuitionReportQuery query);
}
