package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.dto.CustomerNumUserIdPair;
import cn.mirevo.customer.center.dal.dto.CustomerNumWeworkUserNumPair;
import cn.mirevo.customer.center.dal.entity.CustomerTag;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * customer_tag: per-business table; the calls carry a bizId.
 */
public interface CustomerTagMapper extends BaseMapper<CustomerTag> {

    /**
     * Distinct (customerNum, userId) of the live rows of these users that carry one of the tags.
     * flag 1 reads the rows of source "scrm", flag 0 those of every other source; a non-blank
     * productLineId limits both to that product line.
     */
    List<CustomerNumUserIdPair> queryByUserIdsTagList(@Param("bizId") Long bizId, @Param("flag") Integer flag,
            @Param("productLineId") String productLineId, @Param("userIds") List<Long> userIds,
            @Param("tagIds") List<String> tagIds);

    /**
     * The same as queryByUserIdsTagList, by WeWork user number.
     */
    List<CustomerNumWeworkUserNumPair> queryByWeworkUserNumsTagList(@Param("bizId") Long bizId,
            @Param("flag") Integer flag, @Param("productLineId") String productLineId,
            @Param("weworkUserNums") List<String> weworkUserNums, @Param("tagIds") List<String> tagIds);

    /**
     * Distinct tag ids of the live rows of these customer numbers, of this WeWork user when it is
     * not blank.
     */
    List<String> queryExistsTagIds(@Param("bizId") Long bizId, @Param("weworkUserNum") String weworkUserNum,
            @Param("customerNums") List<String> customerNums);
}
