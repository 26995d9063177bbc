// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.enums;

public enum YnEnum {
    NO(0),
    YES(1);

    private final Integer value;

    YnEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
