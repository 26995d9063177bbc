package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.entity.CustomerBinding;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 客户和用户的双向绑定关系 Mapper 接口
 * </p>
 *
 */
public interface CustomerBindingMapper extends BaseMapper<CustomerBinding> {

    /**
     * 根据用户id，获取已经存在绑定关系的客户id集合
     * @param userIds
     */
    List<CustomerBinding> queryBindCustomerNumByUserIds(@Param("bizId") Long bizId, @Param("userIds") Collection<Long> userIds);

    List<CustomerBinding> queryBindCustomerNumByWeworkUserNums(@Param("bizId") Long bizId, @Param("weworkUserNums") Collection<String> weworkUserNums);

    /**
     * 根据id更新绑定关系. The XML writes userId, weworkUserNum, productLineId, isDeleted, deleteTime and
     * updateTime even when null, unlike MyBatis-Plus' own updateById; bound as "et" as in BaseMapper.
     *
     * @param customerBinding
     * @return
     */
    @Override
    int updateById(@Param(Constants.ENTITY) CustomerBinding customerBinding);

    int batchUpdate(List<CustomerBinding> customerBindingList);

    /**
     * 根据bizId解绑
     *
     * @param bizId
     */
    void cancelBind(@Param("bizId") Long bizId);

    /**
     * The newest matching binding, or null.
     */
    CustomerBinding queryByUserIdOrWeworkUserNumAndCustomerNum(@Param("bizId") Long bizId, @Param("source") String source
            , @Param("userId") Long userId, @Param("weworkUserNum") String weworkUserNum
            , @Param("customerNum") String customerNum, @Param("productLineId") String productLineId);

    int batchInsert(Collection<CustomerBinding> list);
    /**
     * Both list queries take whole CustomerBinding objects, so the SQL reads their fields by
     * property name and renaming a field breaks the statement.
     */
    List<CustomerBinding> queryListByCustomerBindingListUserId(@Param("list") List<CustomerBinding> list);
    List<CustomerBinding> queryListByCustomerBindingListWeworkUserNum(@Param("list") List<CustomerBinding> list);
}
