// Stand-in for the SCRM's ScrmTagService (com.syrizo.scrm.common.service): the tags of each corp in
// stand-in-data.json.
package stubs.servers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.syrizo.scrm.common.service.ScrmTagService;

class ScrmTagStandIn implements ScrmTagService {

    private final StandInData data;

    ScrmTagStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public Map<String, String> getNameByIds(String corpId, Set<String> tagIds) {
        Map<String, String> names = new HashMap<>();
        data.tags().stream().filter(t -> Objects.equals(t.corpId(), corpId) && tagIds != null && tagIds.contains(t.id()))
                .forEach(t -> names.put(t.id(), t.name()));
        return names;
    }
}
