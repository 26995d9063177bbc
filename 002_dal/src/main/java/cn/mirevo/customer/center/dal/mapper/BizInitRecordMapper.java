package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.BizInitRecord;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * <p>
 * 机构初始化记录 Mapper 接口
 * </p>
 */
public interface BizInitRecordMapper extends BaseMapper<BizInitRecord> {
}
