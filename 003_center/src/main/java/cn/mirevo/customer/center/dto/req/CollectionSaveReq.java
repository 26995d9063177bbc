/*
 * Jackson-mapped beans for the JSON body of a save request: an outer object whose only property is
 * "data", a header under it holding bill-level codes, dates, rate and currency values, a
 * "bodyItem" array of line objects, and a "freeChId" object at both header and line level. Lombok
 * @Data supplies the accessors, equals, hashCode and toString. Each @JsonProperty pins the JSON
 * key, so renaming a Java field does not change the wire format.
 */
package cn.mirevo.customer.center.dto.req;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * Wraps the header in a single "data" property, so the JSON is {"data": {...}}.
 */
@Data
public class CollectionSaveReq implements Serializable {
    private DataDTO data;
    /**
     * Both Date fields use a pattern without a time zone, so they are written and parsed in the
     * mapper's zone, which is UTC unless the mapper sets another. BigDecimal keeps the exact scale
     * of the rate, so 6.50 stays 6.50. The status field travels under the key "_status".
     */
    @Data
    public static class DataDTO implements Serializable{
        /**
         * 单据日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        @JsonProperty("billDate")
        private Date billDate;
        /**
         * 来源编码
         */
        @JsonProperty("sourceCode")
        private String sourceCode;
        /**
         * 单据类型
         */
        @JsonProperty("objectType")
        private Integer objectType;
        /**
         * 汇率
         */
        @JsonProperty("exchangeRate")
        private BigDecimal exchangeRate;
        /**
         * 汇率日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
        @JsonProperty("exchangeRateDate")
        private Date exchangeRateDate;
        /**
         * 状态
         */
        @JsonProperty("_status")
        private String status;
        /**
         * 业务流程
         */
        @JsonProperty("bustypeCode")
        private String bustypeCode;
        /**
         * 汇率类型
         */
        @JsonProperty("exchangeRateTypeCode")
        private String exchangeRateTypeCode;
        /**
         * 组织编码
         */
        @JsonProperty("orgCode")
        private String orgCode;
        /**
         * 财务组织
         */
        @JsonProperty("financeOrgCode")
        private String financeOrgCode;
        /**
         * 来源前端系统
         */
        @JsonProperty("srcApp")
        private String srcApp;
        /**
         * 当前系统订单Id
         */
        @JsonProperty("srcBillId")
        private String srcBillId;
        @JsonProperty("orderNo")
        private String orderNo;
        /**
         * sourceId also appears on each line, and nothing here keeps the two values in step.
         */
        @JsonProperty("sourceId")
        private String sourceId;
        /**
         * 单据处理码
         */
        @JsonProperty("bizFlowMakeBillCode")
        private String bizFlowMakeBillCode;
        // 客户编码
        @JsonProperty("customerCode")
        private String customerCode;
        /**
         * 结算方式
         */
        @JsonProperty("settleModeCode")
        private String settleModeCode;
        /**
         * 来源单据类型
         */
        @JsonProperty("srcBillType")
        private String srcBillType;
        /**
         * 原币币种编码
         */
        @JsonProperty("oriCurrencyCode")
        private String oriCurrencyCode;
        /**
         * 头部自由项
         */
        @JsonProperty("freeChId")
        private HeaderOtherCurrencyDTO freeChId;
        /**
         * Each element becomes one BodyItemDTO, and the list is sent as given: an empty list
         * yields [], and null yields null under default settings.
         */
        @JsonProperty("bodyItem")
        private List<BodyItemDTO> bodyItem;
    }
    /**
     * Line type, declared beside DataDTO rather than inside it. It repeats header keys such as
     * srcBillId, srcBillType and bizFlowMakeBillCode per line. Every nested type implements
     * Serializable because Java serialization of the outer object walks every field and throws
     * NotSerializableException on any member that does not.
     */
    @Data
    public static class BodyItemDTO implements Serializable{
        /**
         * 原币含税金额
         */
        @JsonProperty("oriTaxIncludedAmount")
        private BigDecimal oriTaxIncludedAmount;
        /**
         * 状态
         */
        @JsonProperty("_status")
        private String status;
        @JsonProperty("materialCode")
        private String materialCode;
        /**
         * 单据处理码
         */
        @JsonProperty("bizFlowMakeBillCode")
        private String bizFlowMakeBillCode;
        /**
         * 当前系统订单Id
         */
        @JsonProperty("srcBillId")
        private String srcBillId;
        /**
         * 源单子表标识
         */
        @JsonProperty("srcBillRowId")
        private String srcBillRowId;
        /**
         * 来源单据执行明细ID
         */
        @JsonProperty("srcExeDetailId")
        private String srcExeDetailId;
        /**
         * 来源Id
         */
        @JsonProperty("sourceId")
        private String sourceId;
        /**
         * 来源子表Id
         */
        @JsonProperty("sourceChildId")
        private String sourceChildId;
        /**
         * 来源单据号
         */
        @JsonProperty("srcBillNo")
        private String srcBillNo;
        /**
         * 来源单据类型
         */
        @JsonProperty("srcBillType")
        private String srcBillType;
        /**
         * 来源订单行Id
         */
        @JsonProperty("srcOrderRowId")
        private String srcOrderRowId;
        /**
         * 来源订单类型
         */
        @JsonProperty("srcOrderType")
        private String srcOrderType;
        /**
         * 类型编码
         */
        @JsonProperty("quickTypeCode")
        private String quickTypeCode;
        /**
         * 来源订单Id
         */
        @JsonProperty("srcOrderId")
        private String srcOrderId;
        /**
         * 表体自由项
         */
        @JsonProperty("freeChId")
        private BodyItemOtherCurrencyDTO freeChId;
    }
    @Data
    public static class BodyItemOtherCurrencyDTO implements Serializable{
        /**
         * The annotation fixes the JSON key to the uppercase name exactly as written, rather than
         * to whatever Jackson would derive from the generated getter.
         */
        @JsonProperty("QTHBZJ")
        private String QTHBZJ;
    }
    /**
     * Header-level free item, whose value is a list of strings and is serialized as a JSON array,
     * unlike the single string held at line level.
     */
    @Data
    public static class HeaderOtherCurrencyDTO implements Serializable{
        /**
         * 其他汇币种
         */
        @JsonProperty("QTHBZJJ")
        private List<String > QTHBZJJ;
    }
}
