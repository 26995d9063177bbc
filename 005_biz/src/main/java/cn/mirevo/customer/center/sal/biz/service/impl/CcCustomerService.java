/*
 * Returns the mobile numbers tied to a customer found by business and num. A customer with no main
 * number yields its own id1, and only when its id type is MOBILE. Otherwise the mapper returns the
 * mobiles of every customer that shares its main number.
 */
package cn.mirevo.customer.center.sal.biz.service.impl;

import cn.mirevo.customer.center.dal.entity.Customer;
import cn.mirevo.customer.center.dal.mapper.CustomerMapper;
import cn.mirevo.customer.center.enums.CustomerIdType;
import cn.mirevo.customer.center.sal.biz.service.CcCustomerServiceImpl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CcCustomerService implements CcCustomerServiceImpl {

    @Autowired
    private CustomerMapper customerMapper;

    @Override
    public List<String> getUserMobileByNum(Long bizId, String userNum) {
        // The blank check runs before the bizId check, so a blank userNum returns an empty list
        // even when bizId is null.
        if (StringUtils.isBlank(userNum)) {
            return Lists.newArrayList();
        }
        Preconditions.checkArgument(Objects.nonNull(bizId), "biz id is null");
        QueryWrapper<Customer> customerWrapper = Wrappers.<Customer>query()
                .eq("biz_id", bizId)
                .eq("num", userNum);
        // selectOne expects at most one row per biz_id and num. More than one match makes it
        // throw.
        Customer customer = customerMapper.selectOne(customerWrapper);
        if (Objects.isNull(customer)) {
            return Lists.newArrayList();
        }
        if (StringUtils.isBlank(customer.getMainNum())) {
            return customer.getIdType().equals(CustomerIdType.MOBILE.getValue()) ? Lists.newArrayList(customer.getId1()) : Lists.newArrayList();
        }
        // A null result from the mapper becomes an empty list, so callers never receive null.
        return Optional.ofNullable(customerMapper.selectMobilesByMainNum(bizId, customer.getMainNum())).orElse(Lists.newArrayList());
    }
}
