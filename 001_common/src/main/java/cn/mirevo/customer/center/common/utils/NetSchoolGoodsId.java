/*
 * Packs a business id, goods type, numeric goods id and school id into one zero-padded digit
 * string, and reads those parts back by fixed position.
 */
package cn.mirevo.customer.center.common.utils;

public class NetSchoolGoodsId {
    private static final String FORMAT = "%06d%02d%08d%04d";

    private static final Integer DEFAULT_SCHOOL_ID = 2;

    private NetSchoolGoodsId() {

    }

    public static String getId(Long bizId, Integer goodsType, String goodsId, Long schoolId) {
        // Widths are 6, 2, 8 and 4 digits, so (12, 3, "45", 7) gives 00001203000000450007; a wider
        // value shifts every later part.
        return String.format(FORMAT, bizId, goodsType, Integer.parseInt(goodsId), schoolId);
    }

    public static Long getOriginId(String productId) {
        return Long.parseLong(productId.substring(8, 16));
    }

    public static Integer getGoodsType(String productId) {
        return Integer.parseInt(productId.substring(6, 8));
    }

    public static Integer getSchoolId(String productId) {
        // A 16-character id has no school part and gets the default; an unparsable school part
        // yields null.
        if (productId.length() == 16) {
            return DEFAULT_SCHOOL_ID;
        }
        try {
            return Integer.parseInt(productId.substring(16, 20));
        } catch (Exception e) {
            return null;
        }
    }
}
