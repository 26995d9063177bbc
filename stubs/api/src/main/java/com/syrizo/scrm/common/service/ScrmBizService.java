// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

public interface ScrmBizService {

    /** The business, or null for an unknown id. */
    BizSimpleDto getById(Long bizId);

    List<BizSimpleDto> getAll();

    /** bizId to corpId, for the known ids among bizIds. */
    Map<Long, String> getCorpIdsByIds(Set<Long> bizIds);
}
