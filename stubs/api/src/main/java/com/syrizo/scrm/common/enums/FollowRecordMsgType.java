// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.enums;

/** The kind of a follow-record message (1 effect, 2 virtual, 3 work dynamics). */
public enum FollowRecordMsgType {
    ACTIVE_FOLLOW(1);

    private final Integer value;

    FollowRecordMsgType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
