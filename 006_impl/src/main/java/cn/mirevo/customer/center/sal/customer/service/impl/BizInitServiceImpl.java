/*
 * Makes sure each bizId has its own copy of the tables declared in the classpath script schema.sql
 * before it is used. tryInit first checks an in-memory set, then a record in the init-record
 * table. Only when both miss does it parse the script with JSqlParser, create each CREATE TABLE
 * with the bizId appended to its name, save a record and remember the bizId. Parse, empty-script
 * and DDL failures surface as BusinessException, so the caller sees the init fail.
 */
package cn.mirevo.customer.center.sal.customer.service.impl;

import cn.mirevo.customer.center.dal.entity.BizInitRecord;
import cn.mirevo.customer.center.dal.mapper.BizInitRecordMapper;
import cn.mirevo.customer.center.sal.customer.service.BizInitService;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jsqlparser.parser.CCJSqlParser;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.create.table.CreateTable;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class BizInitServiceImpl implements BizInitService {

    private static final Logger log = LoggerFactory.getLogger(BizInitServiceImpl.class);

    private static final String SCHEMA_SQL = "schema.sql";

    /**
     * bizIds whose tables are known to exist in this instance, so the record query runs only on
     * the first check. Concurrent, as requests for several bizIds check it at once.
     */
    private final Set<Long> allBizIds = ConcurrentHashMap.newKeySet();

    @Autowired
    private BizInitRecordMapper bizInitRecordMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void tryInit(Long bizId) {
        if (allBizIds.contains(bizId)) {
            return;
        }
        Long count = bizInitRecordMapper.selectCount(Wrappers.<BizInitRecord>query().eq("biz_id", bizId));
        // A record from an earlier init, possibly made by another instance, means the tables
        // exist; caching the bizId skips this query next time.
        if (count > 0) {
            allBizIds.add(bizId);
            return;
        }
        log.info("初始化数据库, bizId={}", bizId);
        createTables(bizId);
        // A failed record insert is only logged: the tables now exist and the bizId is cached, so
        // this instance carries on. Elsewhere the missing record leads to createTables running
        // again, which IF NOT EXISTS makes harmless.
        try {
            BizInitRecord bizInitRecord = new BizInitRecord();
            bizInitRecord.setBizId(bizId);
            bizInitRecord.setCreateTime(new Date());
            bizInitRecordMapper.insert(bizInitRecord);
        } catch (Exception e) {
            log.error("save biz init record failed", e);
        }
        allBizIds.add(bizId);
    }

    private List<Statement> readSchema(InputStream in) throws Exception {
        CCJSqlParser parser;
        Statements statements;
        try {
            parser = CCJSqlParserUtil.newParser(in, "UTF-8");
            statements = CCJSqlParserUtil.parseStatements(parser);
        } finally {
            in.close();
        }

        return statements.getStatements();
    }

    private void createTables(Long bizId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Statement> stmts;
        try (InputStream in = loader.getResourceAsStream(SCHEMA_SQL)) {
            if (in == null) {
                // Thrown so the catch below turns a missing script into the same BusinessException
                // as a parse failure.
                throw new NullPointerException("缺少数据库初始化脚本");
            }
            stmts = readSchema(in);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("解析数据库脚本失败，请检查初始化脚本", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "解析数据脚本失败，请检查初始化脚本是否正常。");
        }
        if (CollectionUtils.isEmpty(stmts)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有找到任何表，请检查初始化脚本是否正常。");
        }
        for (Statement stmt : stmts) {
            // Statements other than CREATE TABLE in the script are skipped.
            if (stmt instanceof CreateTable) {
                createTable(bizId, (CreateTable) stmt);
            }
        }
    }

    private void createTable(Long bizId, CreateTable createTable) {
        Table table = createTable.getTable();
        String name = table.getName();
        // Backticks are stripped first so the new name is quoted once: `customer` with bizId 42
        // becomes `customer_42`, not ``customer`_42`.
        if (name.startsWith("`")) {
            name = name.substring(1);
        }
        if (name.endsWith("`")) {
            name = name.substring(0, name.length()-1);
        }
        String newName = "`" + name + "_" + bizId + "`";
        table.setName(newName);
        // IF NOT EXISTS lets the script run again for a bizId whose tables already exist, as
        // happens when its init record was never saved.
        createTable.setIfNotExists(true);
        String sql = createTable.toString();
        log.info("create table:{}", newName);
        try {
            jdbcTemplate.execute(sql);
        } catch (DataAccessException e) {
            e.printStackTrace();
            log.error("创建表失败:{}", sql, e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "创建表失败:" + name);
        }
    }

}
