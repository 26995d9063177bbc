/*
 * Builds the MyBatis-Plus interceptor that renames tables per business. When the bean is created,
 * it reads schema.sql from the classpath once and collects the name from every CREATE TABLE
 * statement. On each statement, the handler reads the bizId from BizTableContext and adds it as a
 * suffix to collected names. With bizId 1001, customer_detail becomes customer_detail_1001. Tables
 * not found in schema.sql, and any call without a bizId, keep their name unchanged.
 */
package cn.mirevo.customer.center.manager.config;

import cn.mirevo.customer.center.dal.util.BizTableContext;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

/**
 * While a call carries a bizId, the tables of schema.sql are read and written as table_bizId, the
 * names BizInitServiceImpl creates them under.
 */
@Configuration
public class MybatisPlusConfig {

    /**
     * Captures the name after CREATE TABLE, with an optional IF NOT EXISTS and optional backticks,
     * case-insensitively.
     */
    private static final Pattern CREATE_TABLE =
            Pattern.compile("CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?`?(\\w+)`?", Pattern.CASE_INSENSITIVE);

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() throws IOException {
        Set<String> bizTables = new HashSet<>();
        // A missing schema.sql makes getInputStream throw an IOException, so the bean fails at
        // startup.
        try (InputStream in = new ClassPathResource("schema.sql").getInputStream()) {
            Matcher matcher = CREATE_TABLE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                bizTables.add(matcher.group(1));
            }
        }
        DynamicTableNameInnerInterceptor dynamicTableName = new DynamicTableNameInnerInterceptor();
        dynamicTableName.setTableNameHandler((sql, tableName) -> {
            // Backticks are stripped only for the set lookup and the suffixed result.
            String name = tableName.replace("`", "");
            Long bizId = BizTableContext.getBizId();
            // An unmatched name is returned exactly as given, backticks included. A matched name
            // comes back unquoted with the suffix.
            return bizId != null && bizTables.contains(name) ? name + "_" + bizId : tableName;
        });
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        interceptor.addInnerInterceptor(dynamicTableName);
        return interceptor;
    }
}
