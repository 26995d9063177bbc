/*
 * Declares customer tag operations: replace tags for one or many customers, append without
 * removing, reconcile to a full set, read a customer's tags as id-name pairs, and move tags onto a
 * main customer number when customers are merged.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.AttachAllTag;
import cn.mirevo.customer.center.dto.req.AttachTagReq;
import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.IdAndNameDto;
import cn.mirevo.customer.center.dto.req.SetTagReq;

import java.util.List;

/**
 * setTags and getTags both take SetTagReq, so one request can write tags and then read them back.
 */
public interface CcCustomerTagService {
    /**
     * 设置客户标签
     *
     * @param param 设置标签参数
     */
    void setTags(SetTagReq param);

    /**
     * 批量设置客户标签
     *
     * @param param 批量设置标签参数
     */
    void batchSetTags(BatchSetTagReq param);

    /**
     * 追加标签，不会删除其他标签。
     *
     * @param param 追加标签对象
     */
    void attachTag(AttachTagReq param);

    /**
     * 获取客户编号对应的客户标签
     */
    List<IdAndNameDto> getTags(SetTagReq param);

    /**
     * 客户合并：把这些客户编号的标签记录转到主客户编号下
     */
    void transferCustomerTag(Long bizId, String mainCustomerNum, List<String> customerNums);

    /**
     * 全量更新标签：移除不在 allTagIds 中的标签，添加缺少的标签
     */
    void updateAllTag(AttachAllTag param);
}
