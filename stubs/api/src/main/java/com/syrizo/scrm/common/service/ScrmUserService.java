// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.syrizo.scrm.common.service.dto.resp.UserSimpleInfo;

public interface ScrmUserService {

    /** userId to user name. */
    Map<Long, String> getNameByIds(Set<Long> userIds);

    /** User name to userId, among the business's users. */
    Map<String, Long> getUserIdByName(Long bizId, List<String> names);

    /** userId to the WeWork contact ids the user added between the two times. */
    Map<Long, List<String>> queryUserQyNewContact(Long bizId, List<Long> userIds, Date addFriendStart, Date addFriendEnd);

    String getWeworkUserNumByUserId(Long userId);

    /** The user, or null when the business has no user with that WeWork user number. */
    UserSimpleInfo getUserInfoByWeworkUserNum(Long bizId, String weworkUserNum);
}
