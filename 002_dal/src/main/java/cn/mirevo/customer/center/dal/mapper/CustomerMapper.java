/*
 * Declares the MyBatis statements for customer rows, on top of the generic Customer CRUD that
 * MyBatis-Plus' BaseMapper provides. Almost every method takes a bizId plus one or more keys, such
 * as a customer number, main number, mobile, union id or appId/openId pairs. The plural forms take
 * Collections and return either lists or maps keyed by those values. Arguments reach the mapped
 * SQL under their @Param names, so renaming a @Param breaks the statement that reads it.
 */
package cn.mirevo.customer.center.dal.mapper;

import cn.mirevo.customer.center.dal.annotations.MapF2F;
import cn.mirevo.customer.center.dal.annotations.MapF2L;
import cn.mirevo.customer.center.dal.dto.AppIdOpenIdPair;
import cn.mirevo.customer.center.dal.dto.CustomerInfo;
import cn.mirevo.customer.center.dal.entity.Customer;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * t_customer Mapper 接口
 * </p>
 */
public interface CustomerMapper extends BaseMapper<Customer> {

    /**
     * Single-row lookup: MyBatis returns null when nothing matches and throws
     * TooManyResultsException when the statement yields more than one row, so the type, id1 and
     * id2 combination must pick out at most one customer.
     */
    Customer getByType(@Param("bizId") Long bizId, @Param("type") Integer type, @Param("id1") String id1,
                       @Param("id2") String id2);

    /**
     * Takes the same four arguments as getByType but returns one String column, which is null when
     * no row matches.
     */
    String getNumByType(@Param("bizId") Long bizId, @Param("type") Integer type, @Param("id1") String id1,
                        @Param("id2") String id2);

    /**
     * A third form of the getByType lookup that returns one String column, or null when no row
     * matches.
     */
    String getUnionIdByType(@Param("bizId") Long bizId, @Param("type") Integer type, @Param("id1") String id1,
			   @Param("id2") String id2);

    /**
     * Returns a list, so a lookup with no match gives an empty list rather than null.
     */
    List<Customer> selectByUnionId(@Param("bizId") Long bizId, @Param("unionId") String unionId, @Param("type") Integer type);

    /**
     * 根据unionId批量获取客户信息
     * @param bizId
     * @param unionIds
     * @return
     */
    List<Customer> batchSelectByUnionId(@Param("bizId") Long bizId, @Param("unionIds") Collection<String> unionIds,
                                        @Param("type") Integer type);


    /**
     * Returns only customer numbers, while selectCustomersByMainNum returns whole rows for the
     * same bizId and mainNum.
     */
    List<String> selectNumByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);

    List<String> selectId1ByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum,
                                    @Param("type") Integer type);

    List<String> selectUnionIdsByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);

    /**
     * 根据mainNum获取contactId列表
     * @param bizId
     * @param mainNum
     * @return
     */
    List<String> selectContactIdByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);


    /**
     * 根据mainNum集合批量获取客户的contactId
     * @param bizId
     * @param mainNums
     * @return
     */
    List<Customer> selectContactIdByMainNums(@Param("bizId") Long bizId, @Param("mainNums") List<String> mainNums);

    /**
     * 通过客户id，获取对应微信最老的一条contactId
     * @param bizId
     * @param customerNum
     * @return
     */
    String selectContactIdByCustomerNum(@Param("bizId") Long bizId, @Param("customerNum") String customerNum);

    Customer getByNum(@Param("bizId") Long bizId, @Param("num") String num);

    /**
     * The result is a plain list, so pairing rows back to the requested nums is left to the
     * caller.
     */
    List<Customer> getByNums(@Param("bizId") Long bizId, @Param("nums") Collection<String> nums);

    /**
     * Returns void, so callers cannot see how many rows the update touched.
     */
    void updateMainNum(@Param("bizId") Long bizId, @Param("fromMainNum") String fromMainNum,
                       @Param("toMainNum") String toMainNum);

    /**
     * The group's oldest mobile, or null. selectMobilesByMainNum returns all of them.
     */
    String selectMobileByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);

    /**
     * Plural form of selectMobileByMainNum: it returns a list, which is empty rather than null
     * when nothing matches.
     */
    List<String> selectMobilesByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);

    @MapF2F
    Map<String, String> selectCustomerNumByMobiles(@Param("bizId") Long bizId, @Param("mobiles") Collection<String> mobiles);

    @MapF2F
    Map<String, String> selectCustomerNumByContactIds(@Param("bizId") Long bizId, @Param("contactIds") Collection<String> contactIds);

    /**
     * Returns the affected-row count that MyBatis reports for the insert.
     */
    int batchInsert(@Param("list") Collection<Customer> list);

    @MapF2F
    Map<String, String> selectMobileByNums(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    List<Customer> selectMobileByMainNums(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    /**
     * 根据手机号码，获取非main_num下的微信contactId（最老的一条）
     * @param bizId
     * @param mobiles
     * @return map<mobile,customerNum>
     */
    @MapF2F
    Map<String, String> batchGetContactCustomerNumByMobile(@Param("bizId") Long bizId, @Param("mobiles") Collection<String> mobiles);

    /**
     * 根据手机号码，获取该手机号码下所有微信contactId
     * @param bizId
     * @param mobiles
     * @return map<mobile,contactId[]>
     */
    @MapF2L
    Map<String, List<String>> batchGetContactIdByMobile(@Param("bizId") Long bizId, @Param("mobiles") Collection<String> mobiles);



    /**
     * 根据手机号码，获取该手机号码下所有customerNum
     * @param bizId
     * @param mobiles
     * @return map<mobile,customerNum[]>
     */
    @MapF2L
    Map<String, List<String>> batchGetCustomerNumByMobile(@Param("bizId") Long bizId, @Param("mobiles") Collection<String> mobiles);

    /**
     * 查看当前机构是否有客户使用main_num为自己的值的方式
     * @param bizId
     * @param nums
     * @return
     */
    @MapF2F
    Map<String, String> selectMainNums(@Param("bizId") Long bizId, @Param("nums") Collection<String> nums);

    /**
     * 解绑
     * @param bizId
     * @param customerNums
     */
    void unbind(@Param("bizId") Long bizId, @Param("customerNums") Collection<String> customerNums);

    List<Customer> selectCustomersByMainNum(@Param("bizId") Long bizId, @Param("mainNum") String mainNum);

    /**
     * 根据mainNum获取customerNum集合
     * @param bizId
     * @param mainNums
     * @return
     */
    @MapF2L
    Map<String, List<String>> getCustomerNumsByMainNums(@Param("bizId") Long bizId, @Param("mainNums") Collection<String> mainNums);


    /**
     * 根据appId和openId批量获取客户id
     * @param bizId
     * @param pairs
     * @return
     */
    List<CustomerInfo> butchSelectContactId(@Param("bizId") Long bizId, @Param("type") Integer type,
                                            @Param("pairs") List<AppIdOpenIdPair> pairs);

    /**
     * Takes the same bizId, type and appId/openId pairs as butchSelectContactId, and also returns
     * CustomerInfo rows.
     */
    List<CustomerInfo> butchSelectOpenId(@Param("bizId") Long bizId, @Param("type") Integer type,
                                         @Param("pairs") List<AppIdOpenIdPair> pairs);

    @MapF2L
    Map<String,List<String>> selectLeadsCustomerNumByMainNums(@Param("bizId") Long bizId, @Param("mainNums") Collection<String> mainNums);

    /**
     *
     * @param bizId
     * @param mobiles
     * @return map<mobile,contactId>
     */
    @MapF2F
    Map<String, String> batchGetContactIdByMobiles(@Param("bizId") Long bizId, @Param("mobiles") Collection<String> mobiles);

    /**
     *
     * @param nums
     * @return
     */
    @MapF2F
    Map<String, String> selectMainNumsByNums(@Param("nums") Collection<String> nums);

    /**
     * 根据mainNum，获取对应的所有customerNum
     * @param bizId
     * @param mainNums
     * @return
     */
    @MapF2L
    Map<String,List<String>> selectNumsByMainNums(@Param("bizId") Long bizId, @Param("mainNums") Collection<String> mainNums);

    /**
     *查找所有客户关联的customer
     * @param bizId
     * @param mainNums
     * @return
     */
    List<String> selectCustomerNumsByMainNums(@Param("bizId") Long bizId, @Param("mainNums") Collection<String> mainNums);
}
