-- Tables of one business: BizInitServiceImpl creates each as `name_<bizId>`, and while a call
-- carries a bizId the mappers read and write them under that name.
CREATE TABLE `customer` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NOT NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `id_type` INT NOT NULL,
  `id1` VARCHAR(128) NOT NULL DEFAULT '',
  `id2` VARCHAR(128) NOT NULL DEFAULT '',
  `union_id` VARCHAR(128) NULL,
  `main_num` VARCHAR(32) NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_num` (`num`),
  UNIQUE KEY `uk_type_id` (`id_type`, `id1`, `id2`),
  KEY `idx_main_num` (`main_num`),
  KEY `idx_union_id` (`union_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `customer_detail` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `customer_num` VARCHAR(32) NOT NULL,
  `name` VARCHAR(128) NULL,
  `area` VARCHAR(128) NULL,
  `avatar` VARCHAR(512) NULL,
  `corp_name` VARCHAR(128) NULL,
  `corp_full_name` VARCHAR(256) NULL,
  `type` INT NULL,
  `gender` INT NULL,
  `remark` VARCHAR(512) NULL,
  `source` VARCHAR(64) NULL,
  `region` VARCHAR(128) NULL,
  `channel_id` VARCHAR(64) NULL,
  `promoter_id` BIGINT NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_customer_num` (`customer_num`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE `customer_binding` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `user_id` BIGINT NULL,
  `wework_user_num` VARCHAR(64) NULL,
  `customer_num` VARCHAR(32) NOT NULL,
  `product_line_id` VARCHAR(64) NULL,
  `source` VARCHAR(64) NULL,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `delete_time` DATETIME NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_customer_num` (`customer_num`),
  KEY `idx_user_id` (`user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
