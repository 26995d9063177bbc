// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service;

import com.syrizo.scrm.common.service.dto.resp.AppletResp;
import com.syrizo.scrm.common.service.dto.resp.OfficialResp;

public interface ScrmContactService {

    /** The WeChat official account with this app id. */
    OfficialResp official(String appId);

    /** The mini program with this app id. */
    AppletResp miniProgram(String appId);
}
