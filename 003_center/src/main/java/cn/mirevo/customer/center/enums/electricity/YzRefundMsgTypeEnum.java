/*
 * Maps refund message type strings to enum constants, each carrying a numeric id, a description, a
 * charge flag and a refund status value taken from RefundStatusEnum. The static block fills CACHE
 * from values() once the constants exist, and get(String) resolves an incoming type string through
 * it.
 */
package cn.mirevo.customer.center.enums.electricity;

import cn.mirevo.customer.center.enums.RefundStatusEnum;

import com.syrizo.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 有赞退款消息类型
 */
public enum YzRefundMsgTypeEnum implements EnumService {

    /**
     * The first two constants map to RefundStatusEnum.REFUNDED, the seller refusal, buyer
     * cancellation and refused return constants map to FAIL, and all the others map to REFUNDING;
     * every constant passes charge 1.
     */
    TRADE_REFUND_REFUNDSUCCESS(1, "trade_refund_RefundSuccess", "买家退货成功(终态)",
            1, RefundStatusEnum.REFUNDED.getValue()),

    TRADE_REFUND_REFUNDSELLERAGREE(2, "trade_refund_RefundSellerAgree", "卖家同意退款（终态）",
            1, RefundStatusEnum.REFUNDED.getValue()),

    TRADE_REFUND_REFUNDSELLERCREATED(3, "trade_refund_RefundSellerCreated", "卖家主动退款",
            1, RefundStatusEnum.REFUNDING.getValue()),

    TRADE_REFUND_BUYERCREATED(4, "trade_refund_BuyerCreated", "买家发起退款",
            1, RefundStatusEnum.REFUNDING.getValue()),

    TRADE_REFUND_REFUNDSELLERREFUSE(5, "trade_refund_RefundSellerRefuse", "卖家拒绝退款",
            1, RefundStatusEnum.FAIL.getValue()),
    TRADE_REFUND_REFUNDCLOSED(6, "trade_refund_RefundClosed", "买家取消退款",
            1, RefundStatusEnum.FAIL.getValue()),

    TRADE_REFUND_REFUNDSELLERREFUSEBUYERRETURNGOODS(7, "trade_refund_RefundSellerRefuseBuyerReturnGoods", "卖家拒绝退货",
            1, RefundStatusEnum.FAIL.getValue()),

    TRADE_REFUND_REFUNDBUYERRETURNGOODS(8, "trade_refund_RefundBuyerReturnGoods", "买家退货给卖家",
            1, RefundStatusEnum.REFUNDING.getValue()),

    TRADE_REFUND_REFUNDSELLERAGREERETURNGOODS(9, "trade_refund_RefundSellerAgreeReturnGoods", "卖家同意退款退货",
            1, RefundStatusEnum.REFUNDING.getValue()),

    TRADE_REFUND_SYSREFUND(10, "trade_refund_SysRefund", "一键退款/系统退款",
            1, RefundStatusEnum.REFUNDING.getValue()),

    TRADE_REFUND_REFUNDAGAIN(11, "trade_refund_RefundAgain", "买家再次发起退款",
            1, RefundStatusEnum.REFUNDING.getValue());
    private final int id;
    private final String type;
    private final String desc;
    private final Integer charge;
    private final Integer refundStatus;
    /**
     * Keyed by the exact type string, so matching is case-sensitive; every type string here is
     * distinct, so no entry overwrites another.
     */
    private static final Map<String, YzRefundMsgTypeEnum> CACHE;

    static {
        CACHE = new HashMap<String, YzRefundMsgTypeEnum>();
        for (YzRefundMsgTypeEnum item : YzRefundMsgTypeEnum.values()) {
            CACHE.put(item.getType(), item);
        }
    }

    YzRefundMsgTypeEnum(int id, String type, String desc, Integer charge, Integer refundStatus) {
        this.id = id;
        this.type = type;
        this.desc = desc;
        this.charge = charge;
        this.refundStatus = refundStatus;
    }

    @Override
    public int getValue() {
        return id;
    }


    public String getType() {
        return type;
    }



    public String getDesc() {
        return desc;
    }

    public Integer getCharge() {
        return charge;
    }

    public Integer getRefundStatus() {
        return refundStatus;
    }

    /**
     * Returns null for an unknown or null type; for example get("trade_refund_RefundClosed")
     * yields TRADE_REFUND_REFUNDCLOSED with the FAIL status value, while the same string in lower
     * case yields null.
     */
    public static YzRefundMsgTypeEnum get(String type) {
        return CACHE.get(type);
    }
}
