/*
 * Request body for syncing one product, mapped to JSON by Jackson. The outer class only wraps a
 * ProductData under the key "data", and ProductData nests a name object, a unit-code detail object
 * and a multilingual model description. Lombok generates accessors, equals/hashCode/toString and
 * both constructors for every class here, and all of them implement Serializable.
 */
package cn.mirevo.customer.center.dto.req;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *
 * 产品同步请求参数
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProductIdempotentSaveReq implements Serializable {

    /**
     * The whole payload sits under one "data" key; a body without that key leaves data null, and
     * nothing shown here rejects it.
     */
    @JsonProperty("data")
    private ProductData data;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProductData implements Serializable{
        /**
         * 所属机构
         */
        @JsonProperty("orgCode")
        private String orgCode;

        /**
         * 编码
         */
        @JsonProperty("code")
        private String code;

        /**
         * 名称
         */
        @JsonProperty("name")
        private ProductName name;

        /**
         * 使用sku方式
         */
        @JsonProperty("useSku")
        private Integer useSku;

        /**
         * 是否自动生成区间数据
         */
        private Boolean autoGenerateRangeData;

        /**
         * 管控类别编码
         */
        @JsonProperty("manageClassCode")
        private String manageClassCode;

        /**
         * 事务类型编码
         */
        @JsonProperty("transTypeCode")
        private String transTypeCode;

        /**
         * 实物属性
         */
        @JsonProperty("realProductAttribute")
        private Integer realProductAttribute;

        /**
         * 虚拟属性
         */
        @JsonProperty("virtualProductAttribute")
        private Integer virtualProductAttribute;

        /**
         * 单位使用方式
         */
        @JsonProperty("unitUseType")
        private Integer unitUseType;

        /**
         * 基本单位编码
         */
        @JsonProperty("unitCode")
        private String unitCode;

        /**
         * 产品实体
         */
        @JsonProperty("detail")
        private ProductDetail detail;

        /**
         * 型号与配置描述
         */
        @JsonProperty("modelDescription")
        private ModelDescription modelDescription;
    }

    /**
     * Carries only a simplified-Chinese value, while ModelDescription carries three language
     * variants.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProductName implements Serializable {
        @JsonProperty("simplifiedName")
        private String simplifiedName;
    }

    /**
     * Each field is a unit code for one business use, such as purchasing or stock, kept as a plain
     * string; any key left out of the JSON stays null.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProductDetail implements Serializable {
        /**
         * 生产单位编码
         */
        @JsonProperty("produceUnitCode")
        private String produceUnitCode;

        /**
         * 检验单位编码
         */
        @JsonProperty("inspectionUnitCode")
        private String inspectionUnitCode;

        /**
         * 采购单位编码
         */
        @JsonProperty("purchaseUnitCode")
        private String purchaseUnitCode;

        /**
         * 采购价格单位编码
         */
        @JsonProperty("purchasePriceUnitCode")
        private String purchasePriceUnitCode;

        /**
         * 库存单位编码
         */
        @JsonProperty("stockUnitCode")
        private String stockUnitCode;

        /**
         * 批量价格单位编码
         */
        @JsonProperty("batchPriceUnitCode")
        private String batchPriceUnitCode;

        /**
         * 批量单位编码
         */
        @JsonProperty("batchUnitCode")
        private String batchUnitCode;

        /**
         * 线上单位编码
         */
        @JsonProperty("onlineUnitCode")
        private String onlineUnitCode;

        /**
         * 线下单位编码
         */
        @JsonProperty("offlineUnitCode")
        private String offlineUnitCode;

        /**
         * 需求单位编码
         */
        @JsonProperty("requireUnitCode")
        private String requireUnitCode;

        /**
         * 需求计划单位编码
         */
        @JsonProperty("demandPlanningUnitCode")
        private String demandPlanningUnitCode;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ModelDescription implements Serializable {
        /**
         * 简体中文
         */
        private String simplifiedName;

        /**
         * 英语
         */
        private String englishName;

        /**
         * 繁体中文
         */
        private String traditionalName;
    }
}
