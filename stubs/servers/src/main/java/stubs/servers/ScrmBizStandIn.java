// Stand-in for the SCRM's ScrmBizService (com.syrizo.scrm.common.service): the businesses and their
// corpIds in stand-in-data.json.
package stubs.servers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.syrizo.scrm.common.service.ScrmBizService;
import com.syrizo.scrm.common.service.dto.resp.BizSimpleDto;

class ScrmBizStandIn implements ScrmBizService {

    private final StandInData data;

    ScrmBizStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public BizSimpleDto getById(Long bizId) {
        return data.business(bizId).map(ScrmBizStandIn::dto).orElse(null);
    }

    @Override
    public List<BizSimpleDto> getAll() {
        return data.businesses().stream().map(ScrmBizStandIn::dto).collect(Collectors.toList());
    }

    @Override
    public Map<Long, String> getCorpIdsByIds(Set<Long> bizIds) {
        Map<Long, String> corpIds = new HashMap<>();
        if (bizIds != null) {
            bizIds.forEach(bizId -> data.corpId(bizId).ifPresent(corpId -> corpIds.put(bizId, corpId)));
        }
        return corpIds;
    }

    private static BizSimpleDto dto(StandInData.Business business) {
        BizSimpleDto dto = new BizSimpleDto();
        dto.setId(business.id());
        dto.setCorpId(business.corpId());
        return dto;
    }
}
