// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** The business's organisation tree (departments). */
public interface NodeService {

    /** department id to department name. */
    Map<Long, String> getNameByIds(Long bizId, Collection<Long> nodeIds);

    /** The departments and all departments below them. */
    Set<Long> getPosterityIds(Collection<Long> nodeIds, Long bizId);

    /** The department and all departments below it. */
    Set<Long> getPosterityIds(Long nodeId, Long bizId);
}
