package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.resp.CustomerDetailResp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 客户编号服务接口
 */
public interface CcCustomerNumService {

    /**
     * 获取客户编号
     *
     * @param userId corp_id
     * @param type   绑定关系的类型
     * @param field1 前端定义 第一种参数
     * @param field2 前端定义 第二种参数
     * @param field3 前端定义 第三种参数
     */
    String getCustomerNumByType(Long userId, int type, String field1, String field2, String field3);

    /**
     * 批量根据手机号查询客户编号
     */
    Map<String, String> batchGetCustomerNumByMobile(Long userId, Collection<String> mobiles);

    /**
     * 批量根据手机号查询联系人客户编号
     */
    Map<String, String> batchGetContactCustomerNumByMobile(Long userId, Collection<String> mobiles);

    /**
     * 获取客户编号
     *
     * @param userId corp_id
     * @param mobile 手机号
     */
    String getCustomerNumByMobile(Long userId, String mobile);

    /**
     * 根据手机号查询联系人客户编号（一个表，关联不同的联系人，关系不定）
     */
    String getContactCustomerNumByMobile(Long userId, String mobile);

    /**
     * 获取客户编号
     *
     * @param userId    corp_id
     * @param contactId 企微联系人id
     * @param corpId    企微corp_id
     */
    String getCustomerNumByWeworkContactId(Long userId, String contactId, String corpId);

    /**
     * 获取客户编号
     *
     * @param userId      corp_id
     * @param appId       公众号app_id
     * @param openId      公众号open_id
     * @param accountType 帐号类型 @link{BindRelationType}
     */
    String getCustomerNumByOfficialFans(Long userId, String appId, String openId, String accountType);

    /**
     * 获取客户编号
     *
     * @param userId      corp_id
     * @param appId       小程序 app_id
     * @param openId      小程序 open_id
     * @param accountType 帐号类型 @link{BindRelationType}
     */
    String getCustomerNumByMiniProgram(Long userId, String appId, String openId, String accountType);

    /**
     * 获取客户编号
     *
     * @param userId corp_id
     * @param cookie 网页cookies
     */
    String getCustomerNumByH5Cookie(Long userId, String cookie);

    /**
     * 通过企业成员获取客户编号
     *
     * @param userId            corpId
     * @param memberCustomerNum 登陆客户编号
     */
    String getCustomerNumByWeworkOpenId(Long userId, String memberCustomerNum);

    /**
     * 获取企微联系人id
     *
     * @param userId      corp_id
     * @param customerNum 客户号
     */
    String getWeworkContactId(Long userId, String customerNum);


    /**
     * 批量获取企微联系人id
     *
     * @param userId     corp_id
     * @param customerNums 客户号
     */
    Map<String,String> getWeworkContactId(Long userId, Collection<String> customerNums);


    /**
     * 批量获取公众号 appId
     *
     * @param userId      corp_id
     * @param customerNums 客户号
     */
    Map<String, String> getOfficialAppId(Long userId, Collection<String> customerNums);

    /**
     * 批量获取小程序 appId
     *
     * @param userId       corp_id
     * @param customerNums 小程序客户号集合
     */
    Map<String, String> getMiniAppId(Long userId, Collection<String> customerNums);


    /**
     * 获取小程序 appId
     *
     * @param userId      corp_id
     * @param customerNum 小程序客户号
     */
    List<String> getMiniAppId(Long userId, String customerNum);


    /**
     * 获取公众号 appId
     *
     * @param userId      corp_id
     * @param customerNum 公众号客户号
     */
    List<String> getOfficialAppId(Long userId, String customerNum);

    /**
     * 获取 unionIds
     */
    List<String> getUnionIds(Long userId, String customerNum);

    /**
     * 批量获取 unionIds
     */
    Map<String, List<String>> getUnionIds(Long userId, Collection<String> customerNums);

    /**
     * 获取手机号集合
     */
    List<String> getMobileByUnionId(Long userId, String unionId, Integer isContact);


    /**
     * 获取客户编号
     *
     * @param userId corpId
     * @param type   客户类型 1--手机号 2---微店 3--小程序 4--一点资讯 5--网页 6--企业
     * @param field1 前端定义 第一种参数
     * @param field2 前端定义 第二种参数
     * @param field3 前端定义 第三种参数
     */
    List<String> getCustomerNumsByType(Long userId, int type, String field1, String field2, String field3);

    /**
     * 获取客户编号（一个电话号码，可能绑定多个客户编号）
     *
     * @param userId corp_id
     * @param mobile 手机号
     */
    List<String> getCustomerNumsByMobile(Long userId, String mobile);

    /**
     * 获取客户编号（一个联系人，可能会绑定多个客户编号）
     *
     * @param userId      corp_id
     * @param wxContactId 微信联系人id
     */
    List<String> getCustomerNumsByWeworkContactId(Long userId, String wxContactId, String accountId);

    /**
     * 批量获取一个微信Id对应的客户编号
     */
    Map<String, String> butchGetCustomerNumByContactId(Long userId, Collection<String> wxContactIds);

    /**
     * 获取客户编号
     *
     * @param userId      corp_id
     * @param appId       公众号app_id
     * @param openId      公众号open_id
     * @param accountType 帐号类型 @link{BindRelationType}
     */
    List<String> getCustomerNumsByOfficialFans(Long userId, String appId, String openId, String accountType);

    /**
     * 获取客户编号
     *
     * @param userId      corp_id
     * @param appId       小程序 app_id
     * @param openId      小程序 open_id
     * @param accountType 帐号类型 @link{BindRelationType}
     */
    List<String> getCustomerNumsByMiniProgram(Long userId, String appId, String openId, String accountType);

    /**
     * 获取客户编号
     *
     * @param userId corp_id
     * @param cookie 网页cookies
     */
    List<String> getCustomerNumsByH5Cookie(Long userId, String cookie);

    /**
     * 获取客户编号
     *
     * @param userId      用户id
     * @param wxContactId 微信联系人
     */
    List<String> getCustomerNumsByWeworkOpenId(Long userId, String wxContactId);

    /**
     * 绑定微信联系人和手机号
     *
     * @param userId      用户id
     * @param mobile      手机号
     * @param wxContactId 企微联系人id
     * @param corpId      企业id
     */
    boolean bindWeworkContactAndMobile(Long userId, String wxContactId, String mobile, String corpId);

    /**
     * 联系人绑定手机
     */
    void touchSyncIsAssociate(Long userId, String mobile, Integer isAssociate);

    /**
     * 绑定手机和小程序
     */

    boolean bindMiniProgramAndMobile(Long userId, String appId, String openId, String mobile);


    /**
     * 绑定公众号和手机
     */
    boolean bindOfficialAccountAndMobile(Long userId, String appId, String openId, String unionId, String mobile);

    /**
     * 绑定手机和账号
     */
    boolean bindAccountAndMobile(Long userId, String account, String mobile);


    /**
     * 绑定联系人和OpenId
     */
    boolean bindContactIdAndOpenId(Long userId, String openId, String contactId, String corpId);

    /**
     * 手机号是否存在
     */
    boolean mobileIsExist(Long userId, String mobile);


    /**
     * app_id和open_id是否存在
     */
    boolean appIdAndOpenIdIsExistByMiniProgram(Long userId, String appId, String openId, String unionId);


    /**
     * 绑定手机1和手机2
     *
     * @param type      1-表示主联系人 2-表示联系人
     */
    boolean bindMobile1AndMobile2(Long userId, String mobile, String preMobile, String type);


    /**
     * 获取该手机号绑定的客户编号
     */

    List<String> getCustomerNums(Long userId, String mobile);


    /**
     * 获取主客户编号
     */
    String getMainNum(Long userId, String customerNum);

    /**
     * 获取线索客户编号
     */
    List<String> getLeadsCustomerNum(Long userId,String mobile);
    /**
     * 根据联系人Id获取手机号
     */
    String getMobileByContactId(Long userId, String wxContactId);

    /**
     * 根据联系人Id获取手机号(除去联系人本身)
     */
    List<String> getMobilesByContactId(Long userId, String wxContactId);

    /**
     * 批量获取手机号
     *
     * @return customerNum - mobile
     */
    Map<String, String> getMobileByCustomerNums(Long userId, Collection<String> customerNums);

    /**
     * 根据 类型（type） 查询客户编号
     *
     * @param userId corp_id
     * @param type   绑定关系的类型
     */
    CustomerDetailResp getCustomerDetailByType(Long userId, String type);

}
