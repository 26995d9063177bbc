// Stand-in for the SCRM's ScrmChannelService (com.syrizo.scrm.common.service): the channels in
// stand-in-data.json, each with its business (0: none), id, number and name.
package stubs.servers;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import com.syrizo.scrm.common.service.ScrmChannelService;
import com.syrizo.scrm.common.service.dto.resp.ChannelDto;

class ScrmChannelStandIn implements ScrmChannelService {

    private final StandInData data;

    ScrmChannelStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public ChannelDto getById(Long bizId, Long channelId) {
        return channelsOf(bizId).filter(c -> c.id().equals(channelId)).findFirst().map(ScrmChannelStandIn::dto).orElse(null);
    }

    @Override
    public ChannelDto getByNum(Long bizId, String channelNum) {
        return channelsOf(bizId).filter(c -> c.num().equals(channelNum)).findFirst().map(ScrmChannelStandIn::dto).orElse(null);
    }

    @Override
    public Map<String, Long> getIdByNums(Long bizId, List<String> channelNums) {
        Map<String, Long> ids = new HashMap<>();
        channelsOf(bizId).filter(c -> channelNums != null && channelNums.contains(c.num())).forEach(c -> ids.put(c.num(), c.id()));
        return ids;
    }

    @Override
    public Map<Long, String> getNumByIds(Long bizId, Collection<Long> channelIds) {
        Map<Long, String> nums = new HashMap<>();
        channelsOf(bizId).filter(c -> channelIds != null && channelIds.contains(c.id())).forEach(c -> nums.put(c.id(), c.num()));
        return nums;
    }

    @Override
    public Map<String, String> getNameByNums(Long bizId, List<String> channelNums) {
        Map<String, String> names = new HashMap<>();
        channelsOf(bizId).filter(c -> channelNums != null && channelNums.contains(c.num())).forEach(c -> names.put(c.num(), c.name()));
        return names;
    }

    @Override
    public Map<String, String> queryChannelNamesByNums(Set<String> channelNums) {
        Map<String, String> names = new HashMap<>();
        data.channels().stream().filter(c -> channelNums != null && channelNums.contains(c.num()))
                .forEach(c -> names.putIfAbsent(c.num(), c.name()));
        return names;
    }

    private Stream<StandInData.Channel> channelsOf(Long bizId) {
        return data.channels().stream().filter(c -> Objects.equals(c.bizId(), bizId));
    }

    private static ChannelDto dto(StandInData.Channel channel) {
        ChannelDto dto = new ChannelDto();
        dto.setId(channel.id());
        dto.setNum(channel.num());
        return dto;
    }
}
