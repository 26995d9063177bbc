/*
 * A Lombok-backed row type for a tuition collection and refund report, mapped to an Excel sheet by
 * EasyExcel annotations. Each field marked with ExcelProperty becomes one column, placed by its
 * index from 0 to 43 rather than by declaration order, under the given Chinese header. ExcelIgnore
 * fields hold raw ids, codes, flags and date ranges that stay out of the sheet. Several of them
 * sit beside a display-string field that takes their place in the sheet: isContainPhysical beside
 * isContainPhysicalDesc, isDeleted beside isDeletedDesc, channelType beside channelTypeName, and
 * validateDateBegin and validateDateEnd beside validateDateStr. Date columns are written through
 * DateTimeFormat patterns. The collection or refund time keeps seconds, while the service dates
 * show only the day.
 */
package cn.mirevo.customer.center.dto.resp;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.DateTimeFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Data generates getters, setters, toString, equals and hashCode over every field, including the
 * ExcelIgnore ones. So two rows with identical sheet columns but different id, schoolId or
 * requestId are not equal. The column indexes must stay unique and without gaps, since each one
 * fixes a cell position in the sheet. Amount columns are Strings, so whatever text they hold goes
 * into the cell unchanged, while the four period-count columns stay BigDecimal and are written as
 * numbers. Inserting a new column in the middle means shifting every later index by one. For
 * example, a column placed at 23 pushes confirmPeriodsCount to 24 and the last column,
 * isDeletedDesc, from 43 to 44.
 */
@Data
public class TuitionReportDto implements Serializable {

    /** 主键ID */
    @ExcelIgnore
    private Long id;

    /**
     * 年份
     */
    @ExcelProperty(value = "年份", index = 0)
    private Integer year;

    /**
     * 月份
     */
    @ExcelProperty(value = "月份", index = 1)
    private Integer month;

    /**
     * 收款/退款日期 精确到秒
     */
    @DateTimeFormat("yyyy-MM-dd HH:mm:ss")
    @ExcelProperty(value = "收款/退款时间", index = 2)
    private Date payOrRefundTime;
    /**
     * 数据来源
     */
    @ExcelProperty(value = "数据来源", index = 3)
    private String dataSource;

    /**
     * 类型
     */
    @ExcelProperty(value = "类型", index = 4)
    private String businessDataType;

    /**
     * 订单编号
     */
    @ExcelProperty(value = "订单编号", index = 5)
    private String orderNo;

    /**
     * 公司名称
     */
    @ExcelProperty(value = "收款/退款公司", index = 6)
    private String merchantName;

    /**
     * 学校ID
     */
    @ExcelIgnore
    private Long schoolId;

    /**
     * 学校名称
     */
    @ExcelProperty(value = "品牌", index = 7)
    private String schoolName;

    /**
     * SKU编码
     */
    @ExcelProperty(value = "商品编码", index = 8)
    private String skuNo;

    /**
     * SKU名称
     */
    @ExcelProperty(value = "商品名称", index = 9)
    private String skuName;

    /**
     * 课程形式
     */
    @ExcelProperty(value = "课程形式", index = 10)
    private String courseFormat;

    /**
     * 播放平台
     */
    @ExcelProperty(value = "播放平台", index = 11)
    private String livePlatform;
    /**
     * 考试类型
     */
    @ExcelProperty(value = "考试类型", index = 12)
    private String examTypeName;
    /**
     * 具体考试
     */
    @ExcelProperty(value = "具体考试", index = 13)
    private String specificExamName;
    /**
     * 客户编码
     */
    @ExcelProperty(value = "学员编号", index = 14)
    private String customerCode;
    /**
     * 客户姓名
     */
    @ExcelProperty(value = "学员姓名", index = 15)
    private String customerName;
    /**
     * 客户电话
     */
    @ExcelProperty(value = "学员电话", index = 16)
    private String customerMobile;
    /**
     * 客户微信或QQ
     */
    @ExcelProperty(value = "微信或QQ", index = 17)
    private String qqWechat;

    /**
     * 服务开始日期
     */
    @DateTimeFormat("yyyy-MM-dd")
    @ExcelProperty(value = "服务开始时间", index = 18)
    private Date serviceBeginTime;

    /**
     * 服务结束日期
     */
    @DateTimeFormat("yyyy-MM-dd")
    @ExcelProperty(value = "服务结束时间", index = 19)
    private Date serviceEndTime;

    /**
     * 赠送服务结束日期
     */
    @DateTimeFormat("yyyy-MM-dd")
    @ExcelProperty(value = "赠送服务结束时间", index = 20)
    private Date giftServiceEndTime;

    /**
     * 有效期起始时间
     */
    @ExcelIgnore
    private Date validateDateBegin;

    /**
     * 有效期结束时间
     */
    @ExcelIgnore
    private Date validateDateEnd;

    /**
     * 有效期
     */
    @ExcelProperty(value = "课程有效期", index = 21)
    private String validateDateStr;

    /**
     * 签单状态
     */
    @ExcelProperty(value = "学员协议", index = 22)
    private String signContractStatus;

    /**
     * 确认课时
     */
    @ExcelProperty(value = "课时使用情况（确认）", index = 23)
    private BigDecimal confirmPeriodsCount;

    /**
     * 已排课时
     */
    @ExcelProperty(value = "课时使用情况（已排）", index = 24)
    private BigDecimal dispatchPeriodsCount;
    /**
     * 退款课时
     */
    @ExcelProperty(value = "课时使用情况（退款）", index = 25)
    private BigDecimal refundPeriodsCount;

    /**
     * 剩余课时
     */
    @ExcelProperty(value = "课时使用情况（剩余）", index = 26)
    private BigDecimal surplusPeriodsCount;
    /**
     * 合同签订时的备注信息
     */
    @ExcelProperty(value = "合同签订时的备注信息", index = 27)
    private String signContractRemark;
    /**
     * 课程是否含有实体教材
     */
    @ExcelIgnore
    private Integer isContainPhysical;

    /**
     * 是否含有课程实体教材
     */
    @ExcelProperty(value = "是否含有课程实体教材", index = 28)
    private String isContainPhysicalDesc;

    /**
     *物流公司
     */
    @ExcelProperty(value = "物流公司", index = 29)
    private String logisticsCompany;

    /**
     *物流单号
     */
    @ExcelProperty(value = "物流单号", index = 30)
    private String trackingNo;
    /**
     * 支付方式
     */
    @ExcelProperty(value = "收款/退款方式", index = 31)
    private String channelTypeName;

    /**
     * 收款账号
     */
    @ExcelProperty(value = "收款/退款账号", index = 32)
    private String merchantCode;
    /**
     * 交易单号
     */
    @ExcelProperty(value = "交易单号", index = 33)
    private String tradeNo;

    /**
     * 产品报价
     */
    @ExcelProperty(value = "产品报价", index = 34)
    private String orderAmount;
    /**
     * 优惠金额
     */
    @ExcelProperty(value = "优惠金额", index = 35)
    private String discountAmount;
    /**
     * 实际收款/退款金额
     */
    @ExcelProperty(value = "实际收款/退款金额", index = 36)
    private String realAmount;

    /**
     * 退款原因
     */
    @ExcelProperty(value = "退款原因", index = 37)
    private String refundReason;
    /**
     * 退款方式
     */
    @ExcelIgnore
    private String refundWay;

    /**
     * 业绩归属部门id
     */
    @ExcelIgnore
    private Long achieveDepartId;
    /**
     * 业绩归属部门名称
     */
    @ExcelProperty(value = "业绩归属部门", index = 38)
    private String achieveDepartDesc;

    /**
     * 首咨人
     */
    @ExcelProperty(value = "首咨人", index = 39)
    private String consultantName;
    /**
     * 成单人
     */
    @ExcelProperty(value = "成单人", index = 40)
    private String userName;
    /**
     * 下单备注信息
     */
    @ExcelProperty(value = "下单备注信息", index = 41)
    private String orderRemark;
    /**
     * 状态
     */
    @ExcelProperty(value = "状态", index = 42)
    private String statusDesc;
    /**
     * 是否删除
     */
    @ExcelIgnore
    private Integer isDeleted;
    /**
     * 是否删除
     */
    @ExcelProperty(value = "是否删除", index = 43)
    private String isDeletedDesc;
    /**
     * 分组key
     */
    @ExcelIgnore
    private String payGroupKey;

    /**
     * 收款方式
     */
    @ExcelIgnore
    private Integer channelType;

    /**
     * Kept out of the sheet and carries no column index. To export it, give it the next free
     * index, 44, rather than a used one, or it would collide with an existing column.
     */
    @ExcelIgnore
    private String refundSerialNo;

    /**
     * Also excluded from the export, yet it still counts in the Lombok-generated equals and
     * hashCode. Rows that differ only in this value therefore compare as unequal and hash
     * differently when they are placed in sets or used as map keys.
     */
    @ExcelIgnore
    private String requestId;
}
