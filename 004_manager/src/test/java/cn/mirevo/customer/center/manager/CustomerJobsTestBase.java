package cn.mirevo.customer.center.manager;

import cn.mirevo.customer.center.service.CcCustomerNumService;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Helpers of the tests of the follow-record, tag, stage, operator, logistic and order-setting jobs:
 * fresh customers and ids, reading rows, and waiting for asynchronous writes.
 */
abstract class CustomerJobsTestBase extends DubboTestBase {

    static final long BIZ = 1001L;

    @Autowired
    JdbcTemplate jdbc;

    /** A new customer of BIZ, made by its random mobile. */
    String newCustomer() {
        String mobile = "139" + String.format("%08d", ThreadLocalRandom.current().nextInt(100_000_000));
        return reference(CcCustomerNumService.class).getCustomerNumByMobile(BIZ, mobile);
    }

    /** The customer's live tag ids in BIZ, sorted. */
    List<String> liveTags(String customerNum) {
        return jdbc.queryForList("SELECT tag_id FROM customer_tag_1001 WHERE customer_num = ? AND is_deleted = 0"
                + " ORDER BY tag_id", String.class, customerNum);
    }
}
