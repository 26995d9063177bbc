// Stand-in for the company's CRM API: only the members this program calls.
package cn.mirevo.crm.common.enums;

/** Where leads come from; the code is also the number of the business's channel for that source. */
public enum SourceType {
    SCRM_SYNC("scrmSync", 1),
    TRADE_SYNC("tradeSync", 2),
    AD_SYNC("adSync", 3),
    DYNAMIC_FORM_SYNC("dynamicFormSync", 4),
    LIVE_COMMERCE("liveCommerce", 5);

    private final String code;
    private final int value;

    SourceType(String code, int value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
