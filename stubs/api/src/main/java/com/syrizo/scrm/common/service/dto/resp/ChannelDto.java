// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChannelDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String num;
}
