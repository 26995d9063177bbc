// Stand-in for the company's pay API: only the members this program calls.
package cn.mirevo.pay.business.enums;

/** How a payment was made. */
public enum PayChannelType {
    WECHAT(1, "微信支付"),
    ALIPAY(2, "支付宝"),
    BANK_TRANSFER(3, "银行转账"),
    OFFLINE(4, "线下支付");

    private final Integer value;
    private final String desc;

    PayChannelType(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /** The type with this value, or null. */
    public static PayChannelType get(Integer value) {
        for (PayChannelType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
