// Stand-in for the SCRM's ScrmSchoolService (com.syrizo.scrm.common.service): the schools in
// stand-in-data.json and their finance organisation codes.
package stubs.servers;

import com.syrizo.scrm.common.service.ScrmSchoolService;

class ScrmSchoolStandIn implements ScrmSchoolService {

    private final StandInData data;

    ScrmSchoolStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public String getOrgCodeBySchoolId(Long schoolId) {
        return data.schools().stream().filter(s -> s.id().equals(schoolId)).findFirst()
                .map(StandInData.School::orgCode).orElse(null);
    }
}
