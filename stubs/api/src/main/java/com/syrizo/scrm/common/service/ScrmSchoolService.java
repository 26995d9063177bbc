// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

public interface ScrmSchoolService {

    /** The school's finance organisation code, or null. */
    String getOrgCodeBySchoolId(Long schoolId);
}
