// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syrizo.scrm.common.service.dto.resp.ChannelDto;

public interface ScrmChannelService {

    ChannelDto getById(Long bizId, Long channelId);

    ChannelDto getByNum(Long bizId, String channelNum);

    /** channel num to channel id. */
    Map<String, Long> getIdByNums(Long bizId, List<String> channelNums);

    /** channel id to channel num. */
    Map<Long, String> getNumByIds(Long bizId, Collection<Long> channelIds);

    /** channel num to channel name, within one business. */
    Map<String, String> getNameByNums(Long bizId, List<String> channelNums);

    /** channel num to channel name, over all businesses. */
    Map<String, String> queryChannelNamesByNums(Set<String> channelNums);
}
