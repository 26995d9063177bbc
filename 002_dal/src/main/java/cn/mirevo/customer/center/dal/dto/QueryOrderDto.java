/*
 * Holds the criteria for an order search. It carries single values such as order number, user,
 * source and status, and start/end pairs for order time, add time, paid amount and refund amount.
 * It also carries lists of customer numbers, order numbers, shop ids and school ids, per-platform
 * status lists for Youzan, Taobao, Douyin and SCRM, ids of business groups to exclude, and paging
 * through PageDto.
 */
package cn.mirevo.customer.center.dal.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.Collection;
import java.util.Date;
import java.util.List;

@Data
public class QueryOrderDto {

    /**
     * 业务组id
     */
    private Long bizId;

    /**
     * 订单号
     */
    private String orderNo;


    /**
     * sku名称
     */
    private String skuName;

    /**
     * 下单时间开始
     */
    private Date orderTimeStart;

    /**
     * 下单时间结束
     */
    private Date orderTimeEnd;

    /**
     * 添加时间开始
     */
    private Date addTimeStart;

    /**
     * 添加时间结束
     */
    private Date addTimeEnd;

    /**
     * 实付金额开始
     */
    private Long paidAmountStart;

    /**
     * 实付金额结束
     */
    private Long paidAmountEnd;

    /**
     * 退款金额开始
     */
    private Long refundAmountStart;

    /**
     * 退款金额结束
     */
    private Long refundAmountEnd;

    /**
     * 姓名/手机号
     */
    private String nameOrMobile;

    /**
     * nameOrMobile匹配的客户编号列表
     */
    private Collection<String> nameOrMobileCustomerNums;

    /**
     * 企业微信联系人客户编号集合
     */
    private List<String> weworkContactCustomerNums;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 用户id集合
     */
    private List<Long> userIds;

    /**
     * 订单来源
     */
    private String source;

    /**
     * 是否解码
     */
    private Integer isDecode;

    /**
     * 分页信息
     */
    private PageDto pageDto;

    /**
     * 来源
     */
    private List<String> sources;
    /**
     * 店铺ID
     */
    private List<String> shopId;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 有赞平台状态
     */
    private List<Integer> yzStatus;

    /**
     * 淘宝平台状态
     */
    private List<Integer> taoBaoStatus;

    /**
     * 抖音平台状态
     */
    private List<Integer> douStatus;

    /**
     * scrm状态
     */
    private List<Integer> scrmStatus;

    /**
     * 根据customerNums查询订单列表
     */
    private Collection<String> customerNums;

    /**
     * 根据订单号查询订单列表
     */
    private List<String> orderNums;

    /**
     * 订单号列表
     */
    private Collection<String> orderNos;

    /**
     * 状态列表
     */
    private Collection<Integer> statusList;

    /**
     * 推广员ID
     */
    private Long promoterId;

    /**
     * 支付状态
     */
    private Collection<Integer> payStatus;

    /**
     * 学生类型
     */
    private Integer studentType;

    /**
     * 渠道码
     */
    private String channelNum;


    /**
     * 网校ids
     */
    private List<Long> netSchoolIds;

    /**
     * 签署状态
     */
    private Integer signStatus;

    /**
     * 网校ids，用于查询
     */
    private List<Long> queryNetSchoolIds;

    /**
     * 是否是系统管理员
     */
    private Boolean isSystemAdmin;

    /**
     * 排除biz id
     */
    private List<Long> excludeBizIds;
    /**
     * 客户姓名
     */
    private String customerName;
    /**
     * 客户手机号
     */
    private String customerMobile;

    /**
     * 是否大屏查询
     */
    private boolean bigScreen = false;

    /**
     * 是否同步yy
     */
    private Integer syncYyStatus;
    /**
     * 是否是主业务组
     */
    private Boolean isMainBiz;
}
