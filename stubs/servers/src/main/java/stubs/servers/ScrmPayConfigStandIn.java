// Stand-in for the pay service's ScrmPayConfigService (cn.mirevo.pay.business.service): the pay
// configuration groups of each corp in stand-in-data.json.
package stubs.servers;

import java.util.Objects;
import java.util.stream.Collectors;

import cn.mirevo.pay.business.dto.request.PayConfigGroupQuery;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDto;
import cn.mirevo.pay.business.dto.response.PayConfigGroupDtoResp;
import cn.mirevo.pay.business.service.ScrmPayConfigService;

class ScrmPayConfigStandIn implements ScrmPayConfigService {

    private final StandInData data;

    ScrmPayConfigStandIn(StandInData data) {
        this.data = data;
    }

    /** The corp's groups with the given keys (all the corp's groups when no keys are given). */
    @Override
    public PayConfigGroupDtoResp queryConfigGroup(PayConfigGroupQuery query) {
        PayConfigGroupDtoResp resp = new PayConfigGroupDtoResp();
        resp.setList(data.payConfigGroups().stream()
                .filter(g -> query != null && Objects.equals(g.corpId(), query.getCorpId())
                        && (query.getGroupKeys() == null || query.getGroupKeys().isEmpty()
                        || query.getGroupKeys().contains(g.groupKey())))
                .map(g -> {
                    PayConfigGroupDto dto = new PayConfigGroupDto();
                    dto.setGroupKey(g.groupKey());
                    dto.setGroupName(g.groupName());
                    return dto;
                })
                .collect(Collectors.toList()));
        return resp;
    }
}
