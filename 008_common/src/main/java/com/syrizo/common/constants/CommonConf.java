/*
 * String keys for configuration lookups, plus a main that checks number-to-double conversion.
 */
package com.syrizo.common.constants;

public class CommonConf {
	public static final String PRINT_DESC_PERCENT = "percent";
	public static final String PERMISSION_CONF = "PermissionConf";
	public static final String NODE_CHILDREN_URL = "node.children.url";//权限：查询节点列表
	
	public static void main(String[] args) {
		Object rst1 = 123;
		// The boxed Integer 123 becomes 123.0, so this prints 1.23.
		System.out.println(((Number)rst1).doubleValue() / 100);
	}
}
