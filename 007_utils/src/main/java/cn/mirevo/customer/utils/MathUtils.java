/*
 * Static helper that turns a count and a total into a two-decimal percentage.
 */
package cn.mirevo.customer.utils;

import java.math.BigDecimal;

public class MathUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private MathUtils() {

    }

    /**
     * 计算百分率
     * @param num 分子
     * @param totalNum 总数，为空或为0时返回0.00
     * @return 保留两位小数的百分比（四舍五入）
     */
    public static BigDecimal getPercentageP(Long num, Long totalNum) {
        BigDecimal percentage = BigDecimal.ZERO.setScale(2);
        if (totalNum == null || totalNum == 0 || num == null) {
            return percentage;
        }
        // Multiplies by 100 before dividing, so num 1 and totalNum 3 give 100 / 3 = 33.33.
        percentage = new BigDecimal(num * 100)
                .divide(new BigDecimal(totalNum), 2, BigDecimal.ROUND_HALF_UP);
        return percentage;
    }
}
