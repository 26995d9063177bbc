/*
 * Binds the JSON reply to a revenue-contract save: the top-level code and message, then
 * data.billDO. billDO holds the saved contract's id and code and two row lists, receipt plans and
 * contract lines, each row read only for its id.
 */
package cn.mirevo.customer.center.dto.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 用友保存履约义务（收入合同）的响应；code 为 "200" 时成功
 */
@Data
public class RevenueContractResp implements Serializable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    @JsonProperty("data")
    private RevenueContractData data;

    /**
     * Wraps the saved bill under the data key.
     */
    @Data
    public static class RevenueContractData implements Serializable {

        @JsonProperty("billDO")
        private BillDO billDO;
    }

    /**
     * 保存后的合同：收款单按它的 id、code、第一条收款计划和第一条合同行关联到合同
     */
    @Data
    public static class BillDO implements Serializable {

        @JsonProperty("id")
        private String id;

        @JsonProperty("code")
        private String code;

        @JsonProperty("rclReceiptPlanList")
        private List<Row> rclReceiptPlanList;

        @JsonProperty("rclContractBaseInfoList")
        private List<Row> rclContractBaseInfoList;
    }

    /**
     * Shared by both row lists; only the id field is bound.
     */
    @Data
    public static class Row implements Serializable {

        @JsonProperty("id")
        private String id;
    }
}
