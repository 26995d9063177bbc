// Stand-in for the SCRM's NodeService (com.syrizo.scrm.common.service): each business's organisation
// tree, from the departments (id, name, parentId) in stand-in-data.json.
package stubs.servers;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.syrizo.scrm.common.service.NodeService;

class NodeStandIn implements NodeService {

    private final StandInData data;

    NodeStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public Map<Long, String> getNameByIds(Long bizId, Collection<Long> nodeIds) {
        Map<Long, String> names = new HashMap<>();
        departmentsOf(bizId).stream().filter(d -> nodeIds != null && nodeIds.contains(d.id()))
                .forEach(d -> names.put(d.id(), d.name()));
        return names;
    }

    @Override
    public Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId) {
        List<StandInData.Department> departments = departmentsOf(bizId);
        Set<Long> found = new HashSet<>();
        Deque<Long> todo = new ArrayDeque<>();
        if (nodeIds != null) {
            departments.stream().filter(d -> nodeIds.contains(d.id())).forEach(d -> todo.add(d.id()));
        }
        while (!todo.isEmpty()) {
            Long id = todo.poll();
            if (found.add(id)) {
                departments.stream().filter(d -> id.equals(d.parentId())).forEach(d -> todo.add(d.id()));
            }
        }
        return found;
    }

    @Override
    public Set<Long> getPosterityIds(Long nodeId, Long bizId) {
        return getPosterityIds(nodeId == null ? Set.of() : Set.of(nodeId), bizId);
    }

    private List<StandInData.Department> departmentsOf(Long bizId) {
        return data.departments().stream().filter(d -> Objects.equals(d.bizId(), bizId)).collect(Collectors.toList());
    }
}
