// Stand-in for the company's pay API: only the members this program calls.
package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.PayConfigGroupQuery;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDtoResp;

public interface ScrmPayConfigService {

    /** The corp's pay configuration groups with the given keys. */
    PayConfigGroupDtoResp queryConfigGroup(PayConfigGroupQuery query);
}
