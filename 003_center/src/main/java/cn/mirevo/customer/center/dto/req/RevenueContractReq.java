/*
 * Holds the JSON request body for a revenue contract as plain Jackson-mapped beans. The outer
 * object wraps one contract header under the "data" key, and the header carries its line items in
 * a list, giving three levels of nesting. Lombok generates the accessors, equals, hashCode and
 * toString for all three classes, and each class is Serializable. Every date field is read and
 * written as a bare yyyy-MM-dd string, interpreted in GMT+8, so any time of day is not carried on
 * the wire.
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
 * Lombok's generated equals and hashCode compare the nested data object, so two requests are equal
 * only when their headers, including every line item, compare equal.
 */
@Data
public class RevenueContractReq implements Serializable {

    /**
     * The whole contract sits under this single key. If the key is missing from incoming JSON, the
     * field stays null rather than holding an empty header.
     */
    @JsonProperty("data")
    private PerformanceData data;

    /**
     * The contract header. The class is static and nested, and it declares no constructor, so
     * Jackson can create it through the implicit no-argument constructor. Boxed types such as
     * Integer, Boolean and BigDecimal let an absent key stay null instead of becoming 0 or false.
     */
    @Data
    public static class PerformanceData implements Serializable{
        /**
         * The wire key uses a snake-style "_code" suffix while the Java field is camelCase. The
         * annotation alone fixes the JSON name, so renaming the field leaves the payload
         * unchanged, but editing the annotation value changes the wire format.
         */
        @JsonProperty("accentity_code")
        private String accentityCode;

        /**
         * Same pattern as the key above: "contractType_code" on the wire, contractTypeCode in
         * Java.
         */
        @JsonProperty("contractType_code")
        private String contractTypeCode;

        /**
         * The JSON key and the field name are identical here. The annotation still pins the key
         * explicitly, so a later field rename would not alter the payload.
         */
        @JsonProperty("code")
        private String code;

        /**
         * 合同名称
         */
        @JsonProperty("name")
        private String name;

        /**
         * 版本号
         */
        @JsonProperty("version")
        private Integer version;

        /**
         * 单据日期（制单日期）
         */
        @JsonProperty("billDate")
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        private Date billDate;

        /**
         * 签订日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        @JsonProperty("signDate")
        private Date signDate;

        /**
         * 客户 主体编码
         */
        @JsonProperty("customerCode")
        private String customerCode;

        /**
         * 币种 币种编码
         */
        @JsonProperty("currType_code")
        private String currTypeCode;

        /**
         * 无税金额
         */
        @JsonProperty("orimnyNotax")
        private BigDecimal orimnyNotax;

        /**
         * 含税金额
         */
        @JsonProperty("orimny")
        private BigDecimal orimny;

        /**
         * 汇率类型 汇率类型编码
         */
        @JsonProperty("exchangeRateType_code")
        private String exchangeRateTypeCode;

        /**
         * 汇率日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        @JsonProperty("exchangeRateDate")
        private Date exchangeRateDate;

        /**
         * 汇率
         */
        @JsonProperty("exchangeRate")
        private BigDecimal exchangeRate;

        /**
         * 本币无税金额
         */
        @JsonProperty("localmnyNotax")
        private BigDecimal localmnyNotax;

        /**
         * 本币金额
         */
        @JsonProperty("localmny")
        private BigDecimal localmny;

        /**
         * 本币税额
         */
        @JsonProperty("localmnyTax")
        private BigDecimal localmnyTax;

        /**
         * 启用确认计划
         */
        @JsonProperty("blnStartFlag")
        private Boolean blnStartFlag;

        /**
         * 系统来源 系统编码
         */
        @JsonProperty("extSrcSystem")
        private String extSrcSystem;

        /**
         * 来源业务单据
         */
        @JsonProperty("extSrcBillCode")
        private String extSrcBillCode;

        /**
         * 状态
         */
        @JsonProperty("_status")
        private String status;

        /**
         * Line items for this contract. The list is null when the key is absent and empty when the
         * JSON sends [], so callers that iterate it must handle both cases.
         */
        @JsonProperty("rclContractBaseInfoList")
        private List<ContractBaseInfo> rclContractBaseInfoList;
    }

    /**
     * One contract line, holding amounts, tax and exchange data, scheduling dates and
     * source-document references. Some keys are spelled differently from similar keys on the
     * header: "exchangeRatetype_code" uses a lowercase t, and "extSrcSystems" is plural where the
     * header has "extSrcSystem". Each key must be kept exactly as written for its JSON to map onto
     * these fields.
     */
    @Data
    public static class ContractBaseInfo implements Serializable{
        /**
         * 序号
         */
        @JsonProperty("rowNo")
        private Integer rowNo;

        /**
         * 物料编码
         */
        @JsonProperty("materialCode")
        private String materialCode;

        /**
         * 结转成品标识
         */
        @JsonProperty("financeCompFlag")
        private Boolean financeCompFlag;

        /**
         * 收入确认规则 收入确认规则编码
         */
        @JsonProperty("incomeConfirmRule1_code")
        private String incomeConfirmRule1Code;

        /**
         * 开始日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        @JsonProperty("beginDate")
        private Date beginDate;

        /**
         * 结束日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        @JsonProperty("endDate")
        private Date endDate;

        /**
         * 数量
         */
        @JsonProperty("quantity")
        private BigDecimal quantity;

        /**
         * 单位 计量单位编码
         */
        @JsonProperty("unitCode")
        private String unitCode;

        /**
         * 币种 币种编码
         */
        @JsonProperty("currency_code")
        private String currencyCode;

        /**
         * 税率 税率编码
         */
        @JsonProperty("taxRateEntity_code")
        private String taxRateEntityCode;

        /**
         * 无税金额
         */
        @JsonProperty("orimnyNotax")
        private BigDecimal orimnyNotax;

        /**
         * 含税金额
         */
        @JsonProperty("orimny")
        private BigDecimal orimny;

        /**
         * 税额
         */
        @JsonProperty("orimnyTax")
        private BigDecimal orimnyTax;

        /**
         * 汇率类型 汇率类型编码
         */
        @JsonProperty("exchangeRatetype_code")
        private String exchangeRateTypeCode;

        /**
         * 汇率日期
         */
        @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
        @JsonProperty("exchangeRateDate")
        private Date exchangeRateDate;

        /**
         * 汇率
         */
        @JsonProperty("exchangeRate")
        private BigDecimal exchangeRate;

        /**
         * 本币无税金额
         */
        @JsonProperty("localmnyNotax")
        private BigDecimal localmnyNotax;

        /**
         * 本币税额
         */
        @JsonProperty("localmnyTax")
        private BigDecimal localmnyTax;

        /**
         * 本币金额
         */
        @JsonProperty("localmny")
        private BigDecimal localmny;

        /**
         * 来源数据ID
         */
        @JsonProperty("extBeginBillId")
        private String extBeginBillId;

        /**
         * 来源业务CODE
         */
        @JsonProperty("extSrcBillCode")
        private String extSrcBillCode;

        /**
         * 来源单据表体ID
         */
        @JsonProperty("extSrcBodyId")
        private String extSrcBodyId;

        /**
         * 源头单号
         */
        @JsonProperty("extBeginBillNo")
        private String extBeginBillNo;

        /**
         * 来源单据ID
         */
        @JsonProperty("extSrcBillId")
        private String extSrcBillId;

        /**
         * 源头数据ID
         */
        @JsonProperty("extBeginBodyId")
        private String extBeginBodyId;

        /**
         * 来源交易类型 交易类型编码
         */
        @JsonProperty("extSrcTranstypeCode")
        private String extSrcTransTypeCode;

        /**
         * 源头单据类型 单据类型编码
         */
        @JsonProperty("extBeginBilltypeCode")
        private String extBeginBillTypeCode;

        /**
         * 源头交易类型 交易类型编码
         */
        @JsonProperty("extBeginTranstypeCode")
        private String extBeginTransTypeCode;

        /**
         * 来源系统单据
         */
        @JsonProperty("extSrcSystems")
        private String extSrcSystems;

        /**
         * 来源单据类型 单据类型编码
         */
        @JsonProperty("extSrcBilltypeCode")
        private String extSrcBillTypeCode;

        /**
         * 起始分摊期间
         */
        @JsonProperty("beginApportionPeriod_code")
        private String beginApportionPeriodCode;

        /**
         * A boxed Integer, so a payload without this key leaves it null rather than 0. Code
         * reading it must check for null before unboxing, or it will throw a NullPointerException.
         */
        @JsonProperty("apportionNum")
        private Integer apportionNum;

        /**
         * 状态
         */
        @JsonProperty("_status")
        private String status;
    }
}
