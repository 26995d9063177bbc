package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Comparator;
import java.util.Date;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 客户身份：一种身份（手机号、企微外部联系人、公众号/小程序 openId 等）一行，同一个人的各行共用 main_num
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer")
public class Customer implements Comparable<Customer> {

    /**
     * Orders rows oldest first: by createTime, then by id; nulls go last.
     */
    private static final Comparator<Customer> OLDEST_FIRST = Comparator
            .comparing(Customer::getCreateTime, Comparator.nullsLast(Comparator.<Date>naturalOrder()))
            .thenComparing(Customer::getId, Comparator.nullsLast(Comparator.<Long>naturalOrder()));

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 客户编号
     */
    private String num;

    @Column(name = "biz_id")
    private Long bizId;

    @Column(name = "corp_id")
    private String corpId;

    /**
     * 身份类型
     */
    @Column(name = "id_type")
    private Integer idType;

    /**
     * 身份值：手机号、contactId，或 appId
     */
    private String id1;

    /**
     * 第二身份值：openId；没有时存空串
     */
    private String id2;

    @Column(name = "union_id")
    private String unionId;

    /**
     * 所属客户组的头客户编号；未成组时为空
     */
    @Column(name = "main_num")
    private String mainNum;

    @Column(name = "create_by")
    private Long createBy;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_by")
    private Long updateBy;

    @Column(name = "update_time")
    private Date updateTime;

    /**
     * The older row sorts first, so sorting a group puts its oldest identity at the head.
     */
    @Override
    public int compareTo(Customer other) {
        return OLDEST_FIRST.compare(this, other);
    }
}
