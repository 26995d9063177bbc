/*
 * Checks the common utilities through their public results: token encoding round trips, JSON typed
 * getters, enum listing, null-field validation, string, date and bean helpers, DDL printing, and
 * the mapping of exceptions to ApiResult codes. Each test builds its own input. The only shared
 * state is System.out, which one test swaps and then puts back.
 */
package com.syrizo.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.syrizo.common.annotation.CheckNull;
import com.syrizo.common.enums.EnumConstant;
import com.syrizo.common.enums.EnumService;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.annotation.Column;
import com.syrizo.common.sqlbuilder.annotation.Table;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommonUtilsTest {

    @Test
    void encryptTokenDecodesBackForShortAndLongText() {
        String small = "{\"orderNo\":\"HA201808300003554\",\"name\":\"客户\"}";
        assertEquals(small, EncryptUtils.strDecode(EncryptUtils.base64EncodeStrWithFactor(small)));
        // Long text: the random factor may exceed 127 and the slice index 255; both must decode.
        String big = small.repeat(200);
        // Fifty rounds give the random factor many draws on the same long text.
        for (int i = 0; i < 50; i++) {
            assertEquals(big, EncryptUtils.strDecode(EncryptUtils.base64EncodeStrWithFactor(big)));
        }
    }

    @Test
    void jsonUtilWritesNullsAndRejectsBadValues() {
        Map<String, Object> map = new HashMap<>();
        map.put("a", null);
        // A null map value must be written as an explicit null, not dropped.
        assertEquals("{\"a\":null}", JsonUtil.toStr(map));
        JSONObject json = JSONObject.parseObject("{\"n\":12,\"s\":\"x\",\"f\":1.5}");
        assertEquals(12L, JsonUtil.getLongValue("n", json));
        assertEquals("x", JsonUtil.getStringValue("s", json));
        // Both a missing key and the fractional value 1.5 must make the integer getter throw with
        // PARAM_ERROR.
        for (String key : new String[] {"missing", "f"}) {
            BusinessException e = assertThrows(BusinessException.class, () -> JsonUtil.getIntegerValue(key, json));
            assertEquals(CommonErrorCode.PARAM_ERROR, e.getErrorCode());
        }
    }

    enum Switch implements EnumService {
        ON(1, "开"), OFF(0, "关");
        private final int value;
        private final String desc;

        Switch(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        public int getValue() {
            return value;
        }

        public String getDesc() {
            return desc;
        }
    }

    enum Plain { A }

    @Test
    void enumUtilListsOnlyEnumServiceConstants() {
        // Constants come back in declaration order as value and description pairs. An enum without
        // EnumService and a non-enum class both give an empty list, not an error.
        assertEquals(List.of(new EnumConstant(1, "开"), new EnumConstant(0, "关")), EnumUtil.getEnumConstants(Switch.class));
        assertTrue(EnumUtil.getEnumConstants(Plain.class).isEmpty());
        assertTrue(EnumUtil.getEnumConstants(String.class).isEmpty());
    }

    static class Form {
        @CheckNull(comment = "手机号")
        String phone = "13800000000";
        /**
         * An empty string passes the check because only null counts as missing. Fields without the
         * annotation, such as free, are not checked.
         */
        @CheckNull
        String name = "";
        String free;
    }

    @Test
    void validateUtilsNamesTheFirstNullCheckedField() {
        Form form = new Form();
        ValidateUtils.checkNull(form);
        form.name = null;
        // Without a comment, the message uses the field name. When both fields are null, phone,
        // which is declared first, is reported under its comment.
        assertEquals("name信息为空", assertThrows(BusinessException.class, () -> ValidateUtils.checkNull(form)).getMessage());
        form.phone = null;
        BusinessException e = assertThrows(BusinessException.class, () -> ValidateUtils.checkNull(form));
        assertEquals("手机号信息为空", e.getMessage());
        assertEquals(CommonErrorCode.BUSINESS_ERROR, e.getErrorCode());
    }

    @Test
    void utilsFun() {
        // Leading '0' characters are stripped. 202402 is read as year 2024, month 02, and
        // leap-year February gives 29; null gives -1.
        assertEquals("123", UtilsFun.substringWithNoneChar("000123", '0'));
        assertEquals(29, UtilsFun.getMaxDayOfMonth(202402));
        assertEquals(-1, UtilsFun.getMaxDayOfMonth(null));
        Map<String, Object> params = new HashMap<>();
        params.put("name", "张三");
        params.put("age", 18);
        // Map values fill the Person fields of the same name. The integer 18 fits age, but the
        // string "18" below makes the copy fail with SYSTEM_ERROR.
        Person p = (Person) UtilsFun.copyParamsToObj(Person.class, params);
        assertEquals("张三", p.getName());
        assertEquals(18, p.getAge());
        Person copy = (Person) UtilsFun.copyProperties(new Person(), p);
        // Lombok's field-by-field equals is used here, so every property must be copied.
        assertEquals(p, copy);
        params.put("age", "18");
        assertEquals(CommonErrorCode.SYSTEM_ERROR,
                assertThrows(BusinessException.class, () -> UtilsFun.copyParamsToObj(Person.class, params)).getErrorCode());
    }

    @Table(catalog = "crm", name = "t_user")
    static class User {
        @Column(columnDefinition = "用户名")
        String userName;
        @Column(name = "level", length = 3)
        Integer grade;
        String notAColumn;
        @Column
        java.util.Date createTime;
    }

    @Test
    void createTablePrintsDdlOfColumnFields() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured as UTF-8 so the Chinese comments match exactly. The old stream is put
        // back even if createTable throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            CreateTableUtil.createTable(User.class);
        } finally {
            System.setOut(old);
        }
        // In the expected DDL, userName becomes user_name with VARCHAR(100) and its
        // columnDefinition as the comment. grade takes the name level and INT(11), despite length
        // 3, with its field name as the comment. notAColumn and createTime get no line of their
        // own beside the fixed ID, CREATE_TIME and UPDATE_TIME columns, and the table name is also
        // the table comment.
        assertEquals("CREATE TABLE `crm`.`t_user`(\n"
                + "\t`ID` BIGINT(20) unsigned NOT NULL AUTO_INCREMENT,\n"
                + "\t`user_name`VARCHAR(100) NOT NULL DEFAULT '' COMMENT '用户名',\n"
                + "\t`level`INT(11) NOT NULL DEFAULT 0 COMMENT 'grade',\n"
                + "\t`CREATE_TIME` datetime NULL COMMENT '创建时间', \n"
                + "\t`UPDATE_TIME` datetime NULL COMMENT '更新时间', \n"
                + "\tPRIMARY KEY (`id`)\n"
                + ") ENGINE=InnoDB AUTO_INCREMENT=1 DEFAULT CHARSET=utf8 COMMENT 't_user';\n"
                + System.lineSeparator(), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void controllerUtilsTurnsExceptionsIntoErrorResults() {
        // A successful result is passed through unchanged. A BusinessException gives 501 with its
        // message, an IllegalArgumentException gives 400 with its message, and any other
        // exception, even a checked one, gives 500 with a fixed message.
        ApiResult ok = ControllerUtils.handler(() -> ApiResultUtils.buildApiResult("d"), "ok");
        assertEquals(0, ok.getCode());
        assertEquals("d", ok.getData());
        ApiResult biz = ControllerUtils.handler(() -> {
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR, "坏了");
        }, "biz");
        assertEquals(501, biz.getCode());
        assertEquals("坏了", biz.getMsg());
        ApiResult arg = ControllerUtils.handler(() -> {
            throw new IllegalArgumentException("格式错误");
        }, "arg");
        assertEquals(400, arg.getCode());
        assertEquals("格式错误", arg.getMsg());
        ApiResult other = ControllerUtils.handler(() -> {
            throw new java.io.IOException("io");
        }, "other");
        assertEquals(500, other.getCode());
        assertEquals("业务异常", other.getMsg());
    }
}
