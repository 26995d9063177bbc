/*
 * Pairs a product number with the count of classes to refund for it. It has hand-written value
 * equality over both fields, with a matching hash, so instances can serve as set members or map
 * keys while neither field changes.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;

public class RefundSkuDto implements Serializable {

    /**
     * 商品NO
     */
    private String skuNo;

    /**
     * 退费班级数
     */
    private Integer classNum;

    public String getSkuNo() {
        return this.skuNo;
    }

    public Integer getClassNum() {
        return this.classNum;
    }

    public void setSkuNo(final String skuNo) {
        this.skuNo = skuNo;
    }

    public void setClassNum(final Integer classNum) {
        this.classNum = classNum;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RefundSkuDto)) {
            return false;
        }
        final RefundSkuDto other = (RefundSkuDto) o;
        // Asking the other object's canEqual keeps equality symmetric: a subclass that overrides
        // canEqual can refuse a plain RefundSkuDto, and then both directions return false.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$classNum = this.getClassNum();
        final Object other$classNum = other.getClassNum();
        // A null field equals only a null field, and a non-null Integer is compared by value, not
        // by reference.
        if (this$classNum == null ? other$classNum != null : !this$classNum.equals(other$classNum)) {
            return false;
        }
        final Object this$skuNo = this.getSkuNo();
        final Object other$skuNo = other.getSkuNo();
        if (this$skuNo == null ? other$skuNo != null : !this$skuNo.equals(other$skuNo)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof RefundSkuDto;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 for null. For example,
        // classNum=2 and skuNo=null gives 1*59+2=61, then 61*59+43=3642.
        final int PRIME = 59;
        int result = 1;
        final Object $classNum = this.getClassNum();
        result = result * PRIME + ($classNum == null ? 43 : $classNum.hashCode());
        final Object $skuNo = this.getSkuNo();
        result = result * PRIME + ($skuNo == null ? 43 : $skuNo.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RefundSkuDto(skuNo=" + this.getSkuNo() + ", classNum=" + this.getClassNum() + ")";
    }
}
