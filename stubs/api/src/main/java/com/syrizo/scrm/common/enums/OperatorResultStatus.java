// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.enums;

/** A status of 2 or more means the request has ended. */
public enum OperatorResultStatus {
    WAITING(1),
    FINISH(2),
    FAIL(3);

    private final Integer status;

    OperatorResultStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }
}
