/*
 * Builds a MySQL CREATE TABLE statement from an entity class by reflection and prints it. The
 * catalog and table name come from the class's @Table annotation, and the columns from its own
 * @Column fields. Each field becomes a ColumnDefine, rendered in field order between a fixed
 * auto-increment ID column and fixed CREATE_TIME/UPDATE_TIME columns. Nothing is executed; the SQL
 * only goes to standard output.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.annotation.Column;
import com.syrizo.common.sqlbuilder.annotation.Table;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CreateTableUtil {

	private static String getCatalog(Class<?> entity){
		Table table = entity.getDeclaredAnnotation(Table.class);
		if(table != null){
			return table.catalog();
		}
		return null;
	}

	private static String getName(Class<?> entity){
		Table table = entity.getDeclaredAnnotation(Table.class);
		if(table != null){
			return table.name();
		}
		return null;
	}


	/**
	 * createTime and updateTime are skipped because createTable always appends those two columns
	 * itself.
	 */
	private static ColumnDefine getColumnDefine(Field field){
		if(field.getName().equals("createTime") || field.getName().equals("updateTime")){
			return null;
		}
		Column define = field.getDeclaredAnnotation(Column.class);
		if(define != null){
			ColumnDefine dto = new ColumnDefine();
			// A blank annotation name falls back to the field name.
			if(StringUtils.isNoneBlank(define.name())){
				dto.setName(define.name());
			}else{
				dto.setName(field.getName());
			}
			dto.setType(field.getType());
			if(StringUtils.isNoneBlank(define.columnDefinition())){
				dto.setComment(define.columnDefinition());
			}else {
				dto.setComment(field.getName());
			}
			dto.setLength(define.length());
			// A String field with length 0 gets 100, so it renders as VARCHAR(100).
			if(define.length() == 0 && dto.getType() ==  String.class){
				dto.setLength(100);
			}
			return dto;
		}
		return null;
	}


	private static List<ColumnDefine> getColumnDefines(Class<?> entity){
		Field[] fields = entity.getDeclaredFields();
		List<ColumnDefine> list = Lists.newArrayList();
		for(Field f : fields){
			ColumnDefine dto = getColumnDefine(f);
			if(dto != null){
				list.add(dto);
			}
		}
		return list;
	}

	/**
	 * 打印实体 @Column 字段对应的 MySQL 建表语句
	 * @param entity
	 */
	public static void createTable(Class<?> entity){

		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE `").append(getCatalog(entity)).append("`.`").append(getName(entity)).append("`(\n");
		sb.append("\t`ID` BIGINT(20) unsigned NOT NULL AUTO_INCREMENT,\n");
		List<ColumnDefine> columns = getColumnDefines(entity);
		for(ColumnDefine dto : columns){
			// The stored camel-case name is converted to underscore style for the column name.
			sb.append("\t`").append(Underline2CamelUtil.camel2Underline(dto.getName())).append("`");
			// Only these listed types get a SQL type and a NOT NULL or NULL clause; a field of any
			// other type is written with just its name and COMMENT.
			if(dto.getType() == Integer.class  || dto.getType() == int.class){
				sb.append("INT(11) NOT NULL DEFAULT 0 ");
			}else if(dto.getType() == Long.class){
				sb.append("BIGINT(20) NOT NULL DEFAULT 0 ");
			}else if(dto.getType() == String.class){
				sb.append("VARCHAR(").append(dto.getLength()).append(") NOT NULL DEFAULT '' ");
			}else if(dto.getType() == Date.class){
				sb.append("datetime").append(" NULL ");
			}else if(dto.getType() == Boolean.class){
				sb.append("BOOLEAN").append(" NULL ");
			}else if(dto.getType() == Double.class){
				sb.append("DOUBLE(8,2)").append(" NULL ");
			}
			sb.append("COMMENT '").append(dto.getComment()).append("'").append(",\n");
		}
		// ID, CREATE_TIME and UPDATE_TIME are emitted for every entity, whatever its fields.
		sb.append("\t`CREATE_TIME` datetime NULL COMMENT '创建时间', \n" );
		sb.append("\t`UPDATE_TIME` datetime NULL COMMENT '更新时间', \n" );
		sb.append("\tPRIMARY KEY (`id`)\n" );
		sb.append( ") ENGINE=InnoDB AUTO_INCREMENT=1 DEFAULT CHARSET=utf8 ").append("COMMENT '").append(getName(entity)).append("';\n");
		System.out.println(sb.toString());
	}
}
