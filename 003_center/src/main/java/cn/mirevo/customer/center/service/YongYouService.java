package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.CollectionSaveReq;
import cn.mirevo.customer.center.dto.req.RevenueContractReq;
import cn.mirevo.customer.center.dto.resp.CollectionSaveResponse;
import cn.mirevo.customer.center.dto.resp.RevenueContractResp;
import cn.mirevo.customer.center.dto.resp.YonbipNewInsertResp;

/**
 * 用友（财务系统）：客户、履约义务（收入合同）与收款单。由财务系统实现，本服务只调用。
 */
public interface YongYouService {

    /**
     * 按姓名与手机号查用友客户编码；未建档时为空
     */
    String merchantNewList(String name, String mobile);

    /**
     * 新增用友客户；同一手机号已存在时返回已有的客户
     */
    YonbipNewInsertResp idempotentNewInsert(String name, String mobile);

    /**
     * 保存履约义务；code 为 "200" 时成功
     */
    RevenueContractResp revenueContractSave(RevenueContractReq req);

    /**
     * 保存收款单；code 为 "200" 时成功
     */
    CollectionSaveResponse collectionSave(CollectionSaveReq req);
}
