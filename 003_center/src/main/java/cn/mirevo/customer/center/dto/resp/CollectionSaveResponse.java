/*
 * Maps the JSON reply of a collection (收款) save call into Java objects through Jackson: a code and
 * message envelope whose data member holds one collection bill header, and that header holds a
 * list of detail rows. The class has no logic of its own. Lombok generates the getters, setters,
 * equals, hashCode and toString. Every JSON key is fixed by @JsonProperty, so renaming a Java
 * field does not change the wire format. Date-only fields are pinned to GMT+8, while the
 * time-stamp fields use the mapper's default zone. Several keys differ only by case or by a
 * leading underscore.
 */
package cn.mirevo.customer.center.dto.resp;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 收款保存响应类
 */
@Data
@NoArgsConstructor
public class CollectionSaveResponse implements Serializable {

    /**
     * 返回码
     */
    @JsonProperty("code")
    private String code;

    /**
     * 提示信息
     */
    @JsonProperty("message")
    private String message;

    /**
     * 业务详情
     */
    @JsonProperty("data")
    private CollectionData data;


    @Data
    public static class CollectionData implements Serializable{


        /**
         * 对象类型
         */
        @JsonProperty("busiObj")
        private String busiObj;

        /**
         * The id is kept as a String, unlike customer and settleMode, which are Long. The code key
         * below sits one level under the envelope's code key: the envelope's code is the return
         * code, and this one is the bill number. The date-only fields here parse just "yyyy-MM-dd"
         * in GMT+8. A value that is midnight in GMT+8 is therefore 16:00 on the previous day in
         * UTC.
         */
        @JsonProperty("id")
        private String id;

        /**
         * 单据编号
         */
        @JsonProperty("code")
        private String code;

        /**
         * 单据日期
         */
        @JsonFormat(pattern="yyyy-MM-dd",timezone="GMT+8")
        @JsonProperty("billDate")
        private Date billDate;

        /**
         * 单据类型
         */
        @JsonProperty("billType")
        private String billType;

        /**
         * 完整名称
         */
        @JsonProperty("fullName")
        private String fullName;

        /**
         * 使用组织
         */
        @JsonProperty("org")
        private String org;

        /**
         * 使用组织编码
         */
        @JsonProperty("orgCode")
        private String orgCode;

        /**
         * 收款组织
         */
        @JsonProperty("financeOrg")
        private String financeOrg;

        /**
         * 收款组织编码
         */
        @JsonProperty("financeOrgCode")
        private String financeOrgCode;

        /**
         * 收款组织
         */
        @JsonProperty("treasuryOrg")
        private String treasuryOrg;

        /**
         * 客户
         */
        @JsonProperty("customer")
        private Long customer;

        /**
         * 客户编码
         */
        @JsonProperty("customerCode")
        private String customerCode;

        /**
         * 原币含税金额
         */
        @JsonProperty("oriTaxIncludedAmount")
        private BigDecimal oriTaxIncludedAmount;

        /**
         * 原币无税金额
         */
        @JsonProperty("oriTaxExcludedAmount")
        private BigDecimal oriTaxExcludedAmount;

        /**
         * 本币含税金额
         */
        @JsonProperty("localTaxIncludedAmount")
        private BigDecimal localTaxIncludedAmount;

        /**
         * 本币无税金额
         */
        @JsonProperty("localTaxExcludedAmount")
        private BigDecimal localTaxExcludedAmount;

        /**
         * 原币占用金额
         */
        @JsonProperty("oriOccupyAmount")
        private BigDecimal oriOccupyAmount;

        /**
         * 原币币种
         */
        @JsonProperty("oriCurrency")
        private String oriCurrency;

        /**
         * 原币币种编码
         */
        @JsonProperty("oriCurrencyCode")
        private String oriCurrencyCode;

        /**
         * 本币币种
         */
        @JsonProperty("orgCurrency")
        private String orgCurrency;

        /**
         * 组织本位币汇率
         */
        @JsonProperty("exchangeRate")
        private BigDecimal exchangeRate;

        /**
         * 汇率日期
         */
        @JsonFormat(pattern="yyyy-MM-dd",timezone="GMT+8")
        @JsonProperty("exchangeRateDate")
        private Date exchangeRateDate;

        /**
         * 汇率类型
         */
        @JsonProperty("exchangeRateType")
        private String exchangeRateType;

        /**
         * 汇率类型编码
         */
        @JsonProperty("exchangeRateTypeCode")
        private String exchangeRateTypeCode;

        /**
         * 组织本位币乘除
         */
        @JsonProperty("exchangeRateOps")
        private BigDecimal exchangeRateOps;

        /**
         * 业务类型
         */
        @JsonProperty("bustype")
        private String bustype;

        /**
         * 业务类型编码
         */
        @JsonProperty("bustypeCode")
        private String bustypeCode;

        /**
         * 业务类型
         */
        @JsonProperty("businessType")
        private String businessType;

        /**
         * 来源单据
         */
        @JsonProperty("sourceCode")
        private String sourceCode;

        /**
         * 业务流生单编码
         */
        @JsonProperty("bizFlowMakeBillCode")
        private String bizFlowMakeBillCode;

        /**
         * 结算方式
         */
        @JsonProperty("settleMode")
        private Long settleMode;

        /**
         * 结算方式编码
         */
        @JsonProperty("settleModeCode")
        private String settleModeCode;

        /**
         * 来源应用
         */
        @JsonProperty("srcApp")
        private String srcApp;

        /**
         * 来源系统
         */
        @JsonProperty("srcSystem")
        private String srcSystem;

        /**
         * 上游单据ID
         */
        @JsonProperty("srcBillId")
        private String srcBillId;

        /**
         * 上游数据类型
         */
        @JsonProperty("srcBillType")
        private String srcBillType;

        /**
         * 来源id
         */
        @JsonProperty("sourceId")
        private String sourceId;

        /**
         * 单据状态
         */
        @JsonProperty("_status")
        private Integer status;

        /**
         * 状态
         */
        @JsonProperty("status")
        private String statusStr;

        /**
         * 结算状态
         */
        @JsonProperty("settleState")
        private String settleState;

        /**
         * 核销状态
         */
        @JsonProperty("writeOffState")
        private String writeOffState;

        /**
         * 是否完全核销
         */
        @JsonProperty("blnWriteOff")
        private Boolean blnWriteOff;

        /**
         * 过账状态
         */
        @JsonProperty("postStatus")
        private String postStatus;

        /**
         * 生效状态
         */
        @JsonProperty("effectState")
        private String effectState;

        /**
         * 金额中心收款通知状态
         */
        @JsonProperty("eeacStatus")
        private String eeacStatus;

        /**
         * 是否线上收款核销到账
         */
        @JsonProperty("verifyState")
        private Integer verifyState;

        /**
         * 是否线上收款核销到账
         */
        @JsonProperty("verifystate")
        private Integer verifystate;

        /**
         * 是否已调用分布式事务
         */
        @JsonProperty("dtcStatus")
        private Integer dtcStatus;

        /**
         * 创建人
         */
        @JsonProperty("creator")
        private String creator;

        /**
         * 创建人姓名
         */
        @JsonProperty("creator_userName")
        private String creatorUserName;

        /**
         * 创建时间
         */
        @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
        @JsonProperty("createTime")
        private Date createTime;

        /**
         * 修改时间
         */
        @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
        @JsonProperty("pubts")
        private Date pubts;

        /**
         * 对象类型
         */
        @JsonProperty("objectType")
        private String objectType;

        /**
         * 元数据名称
         */
        @JsonProperty("metaFullName")
        private String metaFullName;

        /**
         * 租户id
         */
        @JsonProperty("ytenantId")
        private String ytenantId;

        /**
         * 站点(店铺)
         */
        @JsonProperty("shop")
        private String shop;

        /**
         * 出货单号
         */
        @JsonProperty("cBillNo")
        private String cBillNo;

        /**
         * 资金系统 提交状态
         */
        @JsonProperty("settleSubmitType")
        private String settleSubmitType;

        /**
         * Bound only by its key, with no format or default. A missing key leaves null rather than
         * 0, so callers must check for null before unboxing to int.
         */
        @JsonProperty("dr")
        private Integer dr;

        /**
         * Stored exactly as the string sent. Nothing in this class ties it to dtcStatus, so the
         * two can arrive in any combination, including one set and the other null.
         */
        @JsonProperty("dtcGtxId")
        private String dtcGtxId;

        /**
         * 跳过错误变量
         */
        @JsonProperty("skipErrorMessage")
        private List<String> skipErrorMessage;

        /**
         * 表体数组
         */
        @JsonProperty("bodyItem")
        private List<BodyItem> bodyItem;


        /**
         * One detail row of bodyItem. A missing or null bodyItem key leaves the header's list null
         * rather than empty. The row carries tax amounts that the header lacks, and all amounts
         * are separate BigDecimal values that nothing checks against each other. For example,
         * 113.00 included, 100.00 excluded and 13.00 tax arrive as three independent numbers, and
         * a reply with 113.00, 100.00 and 10.00 would bind just the same. Like the header, the
         * class is static and keeps the implicit no-args constructor.
         */
        @Data
        public static class BodyItem implements Serializable{


            /**
             * The row's own id, separate from headerId. Both are Strings, and nothing here checks
             * that headerId matches the header's id. rowNo is an Integer, so rows lacking it bind
             * with null, and the list keeps the JSON order rather than sorting by rowNo.
             */
            @JsonProperty("id")
            private String id;

            /**
             * 收款单id
             */
            @JsonProperty("headerId")
            private String headerId;

            /**
             * 行号
             */
            @JsonProperty("rowNo")
            private Integer rowNo;

            /**
             * 原币含税金额
             */
            @JsonProperty("oriTaxIncludedAmount")
            private BigDecimal oriTaxIncludedAmount;

            /**
             * 原币无税金额
             */
            @JsonProperty("oriTaxExcludedAmount")
            private BigDecimal oriTaxExcludedAmount;

            /**
             * 原币税额
             */
            @JsonProperty("oriTaxAmount")
            private BigDecimal oriTaxAmount;

            /**
             * 本币含税金额
             */
            @JsonProperty("localTaxIncludedAmount")
            private BigDecimal localTaxIncludedAmount;

            /**
             * 本币无税金额
             */
            @JsonProperty("localTaxExcludedAmount")
            private BigDecimal localTaxExcludedAmount;

            /**
             * 本币税额
             */
            @JsonProperty("localTaxAmount")
            private BigDecimal localTaxAmount;

            /**
             * 原币占用金额
             */
            @JsonProperty("oriOccupyAmount")
            private BigDecimal oriOccupyAmount;

            /**
             * 核销金额
             */
            @JsonProperty("verifyAmount")
            private BigDecimal verifyAmount;

            /**
             * 上游单据ID
             */
            @JsonProperty("srcBillId")
            private String srcBillId;

            /**
             * 上游单据行号
             */
            @JsonProperty("srcBillRowId")
            private String srcBillRowId;

            /**
             * 上游单据类型
             */
            @JsonProperty("srcBillType")
            private String srcBillType;

            /**
             * 上游单据编号
             */
            @JsonProperty("srcBillNo")
            private String srcBillNo;

            /**
             * 上游订单号
             */
            @JsonProperty("srcOrderId")
            private String srcOrderId;

            /**
             * 上游订单行号
             */
            @JsonProperty("srcOrderRowId")
            private String srcOrderRowId;

            /**
             * 上游订单类型
             */
            @JsonProperty("srcOrderType")
            private String srcOrderType;

            /**
             * 来源结算明细数据id
             */
            @JsonProperty("srcExeDetailId")
            private String srcExeDetailId;

            /**
             * 来源id
             */
            @JsonProperty("sourceId")
            private String sourceId;

            /**
             * 来源子id
             */
            @JsonProperty("sourceChildId")
            private String sourceChildId;

            /**
             * 物料
             */
            @JsonProperty("material")
            private Long material;

            /**
             * 物料编码
             */
            @JsonProperty("materialCode")
            private String materialCode;

            /**
             * 客户ID
             */
            @JsonProperty("customer")
            private Long customer;

            /**
             * 客户银行账号
             */
            @JsonProperty("customerBankAccount")
            private Object customerBankAccount;

            /**
             * 客户银行账号编号
             */
            @JsonProperty("customerBankAccountNo")
            private Object customerBankAccountNo;

            /**
             * 客户银行账号名称
             */
            @JsonProperty("customerBankAccountName")
            private Object customerBankAccountName;

            /**
             * 业务类型编码
             */
            @JsonProperty("quickTypeCode")
            private String quickTypeCode;

            /**
             * 业务类型
             */
            @JsonProperty("quickType")
            private Long quickType;

            /**
             * 业务流生单编码
             */
            @JsonProperty("bizFlowMakeBillCode")
            private String bizFlowMakeBillCode;

            /**
             * 结算方式
             */
            @JsonProperty("settleMode")
            private Long settleMode;

            /**
             * 业务类型编码
             */
            @JsonProperty("businessType")
            private String businessType;

            /**
             * 原币币种
             */
            @JsonProperty("oriCurrency")
            private String oriCurrency;

            /**
             * 本币币种
             */
            @JsonProperty("orgCurrency")
            private String orgCurrency;

            /**
             * 核销币种
             */
            @JsonProperty("verifyCurrency")
            private String verifyCurrency;

            /**
             * 组织本位币汇率
             */
            @JsonProperty("exchangeRate")
            private BigDecimal exchangeRate;

            /**
             * Sits beside exchangeRate, and the two are bound independently. Jackson reads a JSON
             * number into BigDecimal from its text, so 7.1234 stays exactly 7.1234 rather than
             * becoming a nearby double. exchangeRateOps is also a BigDecimal, not an enum, so any
             * numeric value is accepted as sent.
             */
            @JsonProperty("rate")
            private BigDecimal rate;

            /**
             * 组织本位币乘除
             */
            @JsonProperty("exchangeRateOps")
            private BigDecimal exchangeRateOps;

            /**
             * 组织本位币折算日期
             */
            @JsonFormat(pattern="yyyy-MM-dd",timezone="GMT+8")
            @JsonProperty("exchangeRateDate")
            private Date exchangeRateDate;

            /**
             * 组织本位币折算汇率类型
             */
            @JsonProperty("exchangeRateType")
            private String exchangeRateType;

            /**
             * 单据状态
             */
            @JsonProperty("_status")
            private Integer status;

            /**
             * 结算状态
             */
            @JsonProperty("settleState")
            private String settleState;

            /**
             * 排除付款提示
             */
            @JsonProperty("blnSettlePatch")
            private Boolean blnSettlePatch;

            /**
             * dtc处理状态
             */
            @JsonProperty("dtcStatus")
            private Integer dtcStatus;

            /**
             * 是否线上收款核销到账
             */
            @JsonProperty("verifyState")
            private Integer verifyState;

            /**
             * 是否已核销预收
             */
            @JsonProperty("verifystate")
            private Integer verifystate;

            /**
             * 金融中心 收款通知状态
             */
            @JsonProperty("eeacStatus")
            private String eeacStatus;

            /**
             * 过期时间
             */
            @JsonFormat(pattern="yyyy-MM-dd",timezone="GMT+8")
            @JsonProperty("expireDate")
            private Date expireDate;

            /**
             * 创建时间
             */
            @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
            @JsonProperty("createTime")
            private Date createTime;

            /**
             * 修改时间
             */
            @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss")
            @JsonProperty("pubts")
            private Date pubts;

            /**
             * Rows carry only the creator key, with no creator_userName as on the header. The
             * createTime and pubts patterns just above include a time but name no time zone. They
             * therefore follow the ObjectMapper's default zone, which is UTC unless configured,
             * whereas expireDate and exchangeRateDate are fixed to GMT+8. Changing the mapper's
             * zone shifts these two fields but not the date-only ones.
             */
            @JsonProperty("creator")
            private String creator;

            /**
             * 对象类型
             */
            @JsonProperty("objectType")
            private String objectType;

            /**
             * This key, like objectType and fullName, repeats a header key at row level. Each row
             * keeps whatever the reply sent, since nothing in this class copies header values down
             * to rows.
             */
            @JsonProperty("metaFullName")
            private String metaFullName;

            /**
             * 完整名称
             */
            @JsonProperty("fullName")
            private String fullName;

            /**
             * Read per row as a String, independent of the header's ytenantId. A row whose reply
             * omits it gets null even when the header has a value.
             */
            @JsonProperty("ytenantId")
            private String ytenantId;

            /**
             * Per-row shop value, bound separately from the header's shop field, with null when
             * the key is absent.
             */
            @JsonProperty("shop")
            private String shop;

            /**
             * 组织
             */
            @JsonProperty("org")
            private String org;

            /**
             * Declared as Object, like the customerBankAccount fields, so Jackson fills it with
             * whatever the JSON token yields. That is a String, an Integer or Long, a Double, a
             * Boolean, a LinkedHashMap for an object, an ArrayList for an array, or null. Callers
             * must test the runtime type before casting.
             */
            @JsonProperty("objectBankAccountNo")
            private Object objectBankAccountNo;

            /**
             * The row-level counterpart of the header's dr. It is read independently, so the two
             * may differ, and a missing key again leaves null.
             */
            @JsonProperty("dr")
            private Integer dr;

            /**
             * The row-level copy of this key, stored as sent. Nothing in this class compares it
             * with the header's dtcGtxId or with the row's dtcStatus.
             */
            @JsonProperty("dtcGtxId")
            private String dtcGtxId;
        }
    }





}
