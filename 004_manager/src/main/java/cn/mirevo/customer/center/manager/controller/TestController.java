/*
 * Exposes /test/mobile.json, which reads a biz id and mobile numbers from the JSON body and
 * returns the service's batch lookup of customer numbers wrapped in an ApiResult.
 */
package cn.mirevo.customer.center.manager.controller;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.service.CcCustomerNumService;

import com.syrizo.common.utils.ApiResult;
import com.syrizo.common.utils.ApiResultUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class TestController {

    @Autowired
    private CcCustomerNumService customerNumService;

    @RequestMapping("/mobile.json")
    public ApiResult mobile(@RequestBody QueryOrderListReq queryOrderListReq) {
        return ApiResultUtils.buildApiResult(customerNumService
                .batchGetContactCustomerNumByMobile(queryOrderListReq.getBizId(), queryOrderListReq.getMobiles()));
    }
}
