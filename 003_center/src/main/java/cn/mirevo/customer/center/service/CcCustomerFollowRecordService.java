package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.follow.FollowQueryParams;
import cn.mirevo.customer.center.dto.req.follow.FollowReq;
import cn.mirevo.customer.center.dto.resp.FollowListResp;
import cn.mirevo.customer.center.dto.resp.FollowResp;

import java.util.List;
import java.util.Map;

/**
 * Follow-up records per customer. The batch add ties every record in the list to one userId and
 * customerNum; listBatch groups results into a map of string keys to record lists, unlike list.
 */
public interface CcCustomerFollowRecordService {
    /**
     * 添加跟进记录
     *
     * @param param 客户跟进对象
     */
    void add(FollowReq param);

    /**
     * 批量添加信息
     *
     * @param userId      corpId
     * @param customerNum 客户号
     * @param recordList  跟进对象
     */
    void addBatch(Long userId, String customerNum, List<FollowReq> recordList);

    /**
     * 跟进记录
     *
     * @param param 参数
     */
    FollowListResp list(FollowQueryParams param);

    /**
     * 批量查询跟进记录
     *
     * @param param 参数
     */
    Map<String, List<FollowResp>> listBatch(FollowQueryParams param);

    /**
     * 统计跟进记录
     */
    FollowListResp countByUserIdOrWeworkNum(FollowQueryParams param);
}
