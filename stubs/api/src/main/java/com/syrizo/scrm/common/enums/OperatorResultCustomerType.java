// Stand-in for the company's SCRM API: only the members this program calls.
package com.syrizo.scrm.common.enums;

/** What OperatorResultItemDto.customerId holds. */
public enum OperatorResultCustomerType {
    CUSTOMER_NUM(1);

    private final Integer type;

    OperatorResultCustomerType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
