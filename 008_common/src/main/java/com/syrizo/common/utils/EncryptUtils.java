package com.syrizo.common.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.Maps;
import com.google.common.io.BaseEncoding;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class EncryptUtils {
    private static final Charset charset_cp437 = Charset.forName("cp437");
    private static final Charset charset_utf8 = Charset.forName("utf8");

    /**
     * BASE64解码（URL安全字符集）
     */
    public static String base64Decode(String src, Charset cst) {
        if (StringUtils.isBlank(src)) {
            return StringUtils.EMPTY;
        }
        // Maps the URL-safe characters back to the standard alphabet before Guava decodes.
        String deStr = src.replace('-', '+').replace('_', '/');
        return new String(BaseEncoding.base64().decode(deStr), cst);
    }

    public static String strDecode(String token) {
        String src = base64Decode(token, charset_cp437);

        // The first decoded char is the factor written by base64Encode(int, ...); it gives both
        // the slice length and the shift.
        int factor = src.charAt(0);
        int c = factor % 8;
        String entity = src.substring(1);
        List<String> slice = Splitter.fixedLength(factor).splitToList(entity);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < slice.size(); i++) {
            byte[] chars = slice.get(i).getBytes(charset_cp437);
            for (int j = 0; j < chars.length; j++) {
                byte ch = chars[j];
                // Reverses the encoder's shift. Byte values above 127 are negative in Java, so
                // adding 256 brings t back into 0..255. Example: factor 3 and slice 1 turn a
                // stored byte 0x45 into 0x45 - 3 - 1 = 0x41.
                int t = ch - (byte) c - i;
                while (t < 0) {
                    t += 256;
                }
                sb.append((char) t);
            }
        }

        //转utf8
        return base64Decode(sb.toString(), charset_utf8);
    }

    public static String base64EncodeStrWithFactor(Object obj) {
        return base64EncodeStrWithFactor(JacksonUtil.obj2Str(obj));
    }

    public static String base64EncodeStrWithFactor(String data) {
        //转utf8
        data = base64Encode(data, charset_utf8);

        Random random = new Random();
        // The factor lies between 1 and ceil(length/3), capped at 127 so it stays a single cp437
        // byte. Example: length 10 gives ceil(3.33) = 4, so the factor is 1..4. Blank input leaves
        // data empty, and nextInt(0) then throws.
        int factor = random.nextInt((int) Math.min(127, Math.ceil(data.length() / 3.0))) + 1;
        final int c = factor % 8;
        List<String> slice = Splitter.fixedLength(factor).splitToList(data);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < slice.size(); i++) {
            byte[] chars = slice.get(i).getBytes(charset_cp437);
            for (int j = 0; j < chars.length; j++) {
                byte ch = chars[j];
                // Adds c plus the slice index, wrapping within a byte. Each byte is then read back
                // as one cp437 char, so it comes through the second base64 stage unchanged.
                byte t = (byte) (ch + (byte) c + i);
                sb.append(new String(new byte[]{t}, charset_cp437));
            }
        }

        String token = base64Encode(factor, sb.toString(), charset_cp437);

        return token;
    }

    public static String base64Encode(int factor, String src, Charset cst) {
        if (StringUtils.isBlank(src)) {
            return StringUtils.EMPTY;
        }
        // Prepends the factor as a char so that strDecode can read it from position 0.
        src = (char) factor + src;//类型转换
        String encStr = BaseEncoding.base64().encode(src.getBytes(cst));
        String result = encStr.replace('+', '-').replace('/', '_');
        // Strips the base64 padding so the token carries only alphabet characters.
        while (result.endsWith("=")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String base64Encode(String src, Charset cst) {
        if (StringUtils.isBlank(src)) {
            return StringUtils.EMPTY;
        }
        String encStr = BaseEncoding.base64().encode(src.getBytes(cst));
        String result = encStr.replace('+', '-').replace('/', '_');
        while (result.endsWith("=")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String strEncode(String jsonParams) throws Exception {
        // The string goes through JacksonUtil before encoding, so the encoded payload is the
        // serialized form of jsonParams rather than the raw text.
        String str = JacksonUtil.obj2Str(jsonParams);
        return base64EncodeStrWithFactor(str);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> json = Maps.newHashMap();
        json.put("orderNo", "HA201808300003554");
        System.out.println(strEncode(JsonUtil.toStr(json)));
    }

}
