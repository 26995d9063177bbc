// Stand-in for the SCRM's ScrmContactService (com.syrizo.scrm.common.service): the WeChat official
// accounts and mini programs in stand-in-data.json, by app id.
package stubs.servers;

import java.util.Objects;

import com.syrizo.scrm.common.service.ScrmContactService;
import com.syrizo.scrm.common.service.dto.resp.AppletResp;
import com.syrizo.scrm.common.service.dto.resp.OfficialResp;

class ScrmContactStandIn implements ScrmContactService {

    private final StandInData data;

    ScrmContactStandIn(StandInData data) {
        this.data = data;
    }

    @Override
    public OfficialResp official(String appId) {
        return data.officialAccounts().stream().filter(a -> Objects.equals(a.appId(), appId)).findFirst().map(a -> {
            OfficialResp resp = new OfficialResp();
            resp.setNickName(a.nickName());
            return resp;
        }).orElse(null);
    }

    @Override
    public AppletResp miniProgram(String appId) {
        return data.miniPrograms().stream().filter(p -> Objects.equals(p.appId(), appId)).findFirst().map(p -> {
            AppletResp resp = new AppletResp();
            resp.setStoreName(p.storeName());
            return resp;
        }).orElse(null);
    }
}
