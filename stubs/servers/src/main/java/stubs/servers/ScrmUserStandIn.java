// Stand-in for the SCRM's ScrmUserService (com.syrizo.scrm.common.service): the users in
// stand-in-data.json, with their names, WeWork user numbers and the WeWork contacts they added.
package stubs.servers;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.syrizo.scrm.common.service.ScrmUserService;
import com.syrizo.scrm.common.service.dto.resp.UserSimpleInfo;

class ScrmUserStandIn implements ScrmUserService {

    private final StandInData data;

    ScrmUserStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public Map<Long, String> getNameByIds(Set<Long> userIds) {
        Map<Long, String> names = new HashMap<>();
        users().filter(u -> userIds != null && userIds.contains(u.id())).forEach(u -> names.put(u.id(), u.name()));
        return names;
    }

    @Override
    public Map<String, Long> getUserIdByName(Long bizId, List<String> names) {
        Map<String, Long> ids = new HashMap<>();
        usersOf(bizId).filter(u -> names != null && names.contains(u.name())).forEach(u -> ids.put(u.name(), u.id()));
        return ids;
    }

    @Override
    public Map<Long, List<String>> queryUserQyNewContact(Long bizId, List<Long> userIds, Date addFriendStart,
                                                         Date addFriendEnd) {
        Map<Long, List<String>> contacts = new HashMap<>();
        usersOf(bizId).filter(u -> userIds != null && userIds.contains(u.id())).forEach(u -> {
            List<String> added = u.newContacts().stream()
                    .filter(c -> StandInData.between(c.addTime(), addFriendStart, addFriendEnd))
                    .map(StandInData.NewContact::contactId)
                    .collect(Collectors.toList());
            if (!added.isEmpty()) {
                contacts.put(u.id(), added);
            }
        });
        return contacts;
    }

    @Override
    public String getWeworkUserNumByUserId(Long userId) {
        return users().filter(u -> u.id().equals(userId)).map(StandInData.User::weworkUserNum).findFirst().orElse(null);
    }

    @Override
    public UserSimpleInfo getUserInfoByWeworkUserNum(Long bizId, String weworkUserNum) {
        return usersOf(bizId).filter(u -> Objects.equals(u.weworkUserNum(), weworkUserNum)).findFirst().map(u -> {
            UserSimpleInfo info = new UserSimpleInfo();
            info.setId(u.id());
            return info;
        }).orElse(null);
    }

    private Stream<StandInData.User> users() {
        return data.users().stream();
    }

    private Stream<StandInData.User> usersOf(Long bizId) {
        return users().filter(u -> u.bizId().equals(bizId));
    }
}
