// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.enums;

/** What OperatorResultItemDto.memberId holds. */
public enum OperatorResultMemberType {
    USER_ID(1);

    private final Integer type;

    OperatorResultMemberType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
