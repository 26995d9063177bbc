-- Tables shared by all businesses, created at start; the per-business ones are in schema.sql.
CREATE TABLE IF NOT EXISTS `biz_init_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `biz_id` BIGINT NOT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_biz_id` (`biz_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- unionId change groups: one row per unionId; related_union_ids = the whole group, sorted and
-- comma-joined. UnionIdChangedServiceImpl reads and writes them without a bizId (in its own threads).
CREATE TABLE IF NOT EXISTS `union_id_changed` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `union_id` VARCHAR(128) NOT NULL,
  `related_union_ids` TEXT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_union_id` (`union_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `union_id_changed_log` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `from_id` VARCHAR(128) NOT NULL,
  `to_id` VARCHAR(128) NOT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_from_to` (`from_id`, `to_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Logistics of orders: an order may have several rows; CcLogisticServiceImpl replaces them all.
CREATE TABLE IF NOT EXISTS `order_logistic` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_no` VARCHAR(64) NOT NULL,
  `tracking_no` VARCHAR(128) NULL,
  `company` VARCHAR(64) NULL,
  `company_name` VARCHAR(128) NULL,
  `skip_time` DATETIME NULL,
  `delivery_id` VARCHAR(64) NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_order_no` (`order_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Order-entry settings: one row per business (the first read inserts it); sources and extend_field
-- hold JSON lists.
CREATE TABLE IF NOT EXISTS `order_dictionary` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `sources` TEXT NULL,
  `extend_field` TEXT NULL,
  `extend_field_require` INT NULL,
  `mobile_require` INT NULL,
  `order_time_require` INT NULL,
  `name_require` INT NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_biz_id` (`biz_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
