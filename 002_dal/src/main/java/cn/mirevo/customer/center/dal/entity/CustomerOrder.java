package cn.mirevo.customer.center.dal.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import javax.persistence.Column;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName("customer_order")
public class CustomerOrder {

	/**
	 * With IdType.AUTO the database assigns the id on insert, and MyBatis-Plus writes the
	 * generated key back into this field.
	 */
	@TableId(value = "id", type = IdType.AUTO)
    private Long id;
	
	private String num;
	
	@Column(name = "biz_id")
	private Long bizId;
	
	@Column(name = "corp_id")
	private String corpId;
	
	@Column(name = "user_id")
	private Long userId;
	
	@Column(name = "wework_user_num")
	private String weworkUserNum;
	
	@Column(name = "customer_num")
	private String customerNum;
	
	@Column(name = "product_line_id")
	private String productLineId;
	
	private String source;
	
	@Column(name = "order_no")
	private String orderNo;
	
	@Column(name = "order_time")
	private Date orderTime;
	
	@Column(name = "sku_no")
	private String skuNo;
	
	@Column(name = "sku_name")
	private String skuName;
	
	@Column(name = "sku_img_url")
	private String skuImgUrl;
	
	@Column(name = "order_amount")
	private Long orderAmount;
	
	@Column(name = "paid_amount")
	private Long paidAmount;
	
	@Column(name = "discount_amount")
	private Long discountAmount;
	
	@Column(name = "refund_no")
	private String refundNo;
	
	@Column(name = "pay_status")
	private Integer payStatus;
	
	@Column(name = "refund_amount")
	private Long refundAmount;
	
	@Column(name = "refund_time")
	private Date refundTime;
	
	@Column(name = "refund_status")
	private Integer refundStatus;
	
	private String remark;
	
	@Column(name = "fk_type")
	private String fkType;
	
	@Column(name = "fk_id")
	private String fkId;
	
	@Column(name = "create_by")
	private Long createBy;
	
	@Column(name = "create_time")
	private Date createTime;
	
	@Column(name = "update_time")
	private Date updateTime;
	
	@Column(name = "is_deleted")
	private Integer isDeleted;

    @Column(name = "achieve_depart_id")
    private Long achieveDepartId;
    @Column(name="dynamic_col")
    private String dynamicCol;
    
    @Column(name="entry_method")
	private Integer entryMethod;
    
	/**
	 * 客户名称
	 */
	@TableField(exist = false)
	private String customerName;
}
