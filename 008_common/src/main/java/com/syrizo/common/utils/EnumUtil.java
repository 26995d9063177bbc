/*
 * Turns an enum class that implements EnumService into a list of EnumConstant value/description
 * pairs, one per constant, in declaration order.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Lists;
import com.syrizo.common.enums.EnumConstant;
import com.syrizo.common.enums.EnumService;

import java.util.List;

public class EnumUtil {
	public static List<EnumConstant> getEnumConstants(Class<?> enumClass){
		List<EnumConstant> list = Lists.newArrayList();
		// A class that is not an enum, or an enum not implementing EnumService, yields an empty
		// list rather than an error.
		if(!enumClass.isEnum()){
			return list;
		}

		if (!EnumService.class.isAssignableFrom(enumClass)){
			return list;
		}
		Object[] constants = enumClass.getEnumConstants();
		for(Object constant : constants){
			EnumService es = (EnumService) constant;
			EnumConstant ec = new EnumConstant(es.getValue(),es.getDesc());
			list.add(ec);
		}
		return list;
	}
}
