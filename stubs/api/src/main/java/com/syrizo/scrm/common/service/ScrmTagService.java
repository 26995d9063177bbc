// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.Map;
import java.util.Set;

public interface ScrmTagService {

    /** tag id to tag name, among the corp's tags. */
    Map<String, String> getNameByIds(String corpId, Set<String> tagIds);
}
