/*
 * Business types of a tuition-finance report row, 1 payment and 2 refund, each with a text; no
 * lookup by value or text is provided.
 */
package cn.mirevo.customer.center.enums;

import com.syrizo.common.enums.EnumService;

/**
 * 教务财收报表行的业务类型；tuition_report.business_data_type 存的是描述
 */
public enum TuitionReportTypeEnum implements EnumService {

    PAYMENT(1, "收款"),
    REFUND(2, "退款");

    private final int value;

    private final String desc;

    TuitionReportTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
