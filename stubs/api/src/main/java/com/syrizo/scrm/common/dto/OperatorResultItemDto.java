// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class OperatorResultItemDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String customerId;
    private String memberId;
}
