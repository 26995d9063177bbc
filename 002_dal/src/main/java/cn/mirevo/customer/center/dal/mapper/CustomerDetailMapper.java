package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.annotations.MapF2F;
import cn.mirevo.customer.center.dal.entity.CustomerDetail;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 客户明细表 Mapper 接口
 * </p>
 */
public interface CustomerDetailMapper extends BaseMapper<CustomerDetail> {

    /**
     * The customer's newest detail row, or null.
     */
    CustomerDetail queryCustomerDetail(@Param("bizId") Long bizId, @Param("customerNum") String customerNum);

    /**
     * 查询渠道为空的客户明细
     * @param bizId
     * @return
     */
    List<CustomerDetail> queryEmptyChannelCustomerDetail(@Param("bizId") Long bizId, @Param("type") Integer type);

    /**
     * 根据客户编号批量查询客户明细
     * @param bizId
     * @return
     */
    List<CustomerDetail> queryByCustomerNums(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    /**
     * 批量插入数据
     *
     * @param list
     * @return
     */
    int batchInsert(@Param("list") Collection<CustomerDetail> list);

    /**
     * 批量更新数据
     *
     * @param list
     * @return
     */
    int batchUpdate(@Param("list") Collection<CustomerDetail> list);

    @MapF2F
    Map<String, String> queryCustomerNameMap(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    /**
     * 通过客户姓名模糊匹配客户编号
     * @param bizId
     * @param name
     * @return
     */
    List<String> queryCustomerNumLikeName(@Param("bizId") Long bizId, @Param("name") String name);

    /**
     * Unlike queryCustomerNameMap, this takes no bizId, so nothing in its parameters limits the
     * lookup to one biz.
     */
    @MapF2F
    Map<String, String> queryCustomerNamesByCustomerNums(@Param("customerNums") Collection<String> customerNums);
}
