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

-- Order tables: shared by all businesses (orders are looked up by order number alone, and the
-- back office queries across businesses: isSystemAdmin / excludeBizIds).
CREATE TABLE IF NOT EXISTS `customer_order` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NOT NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `user_id` BIGINT NULL,
  `wework_user_num` VARCHAR(64) NULL,
  `customer_num` VARCHAR(32) NULL,
  `product_line_id` VARCHAR(64) NULL,
  `source` VARCHAR(64) NULL,
  `order_no` VARCHAR(64) NOT NULL,
  `order_time` DATETIME NULL,
  `sku_no` VARCHAR(128) NULL,
  `sku_name` VARCHAR(256) NULL,
  `sku_img_url` VARCHAR(512) NULL,
  `order_amount` BIGINT NULL,
  `paid_amount` BIGINT NULL,
  `discount_amount` BIGINT NULL,
  `should_pay_amount` BIGINT NULL,
  `carried_amount` BIGINT NULL,
  `stay_fee` BIGINT NULL,
  `refund_no` VARCHAR(64) NULL,
  `pay_status` INT NULL,
  `pay_time` DATETIME NULL,
  `pay_type` INT NULL,
  `refund_amount` BIGINT NULL,
  `refund_time` DATETIME NULL,
  `refund_status` INT NULL,
  `status` INT NULL,
  `type` INT NULL,
  `platform_type` INT NULL,
  `shop_id` VARCHAR(64) NULL,
  `shop_name` VARCHAR(128) NULL,
  `remark` VARCHAR(1024) NULL,
  `fk_type` VARCHAR(64) NULL,
  `fk_id` VARCHAR(64) NULL,
  `customer_name` VARCHAR(128) NULL,
  `customer_mobile` VARCHAR(32) NULL,
  `delivery_address` VARCHAR(512) NULL,
  `receive_name` VARCHAR(128) NULL,
  `receive_tel` VARCHAR(32) NULL,
  `promoter_id` BIGINT NULL,
  `consultant_id` BIGINT NULL,
  `student_type` INT NULL,
  `channel_num` VARCHAR(64) NULL,
  `pay_group_key` VARCHAR(64) NULL,
  `school_id` BIGINT NULL,
  `is_net_school_order` INT NULL,
  `real_service_period` INT NULL,
  `real_service_period_time` DATETIME NULL,
  `free_service_period` INT NULL,
  `free_service_period_time` DATETIME NULL,
  `is_contain_physical` INT NULL,
  `qq_wechat` VARCHAR(64) NULL,
  `validate_date_begin` DATETIME NULL,
  `validate_date_end` DATETIME NULL,
  `customer_code` BIGINT NULL,
  `yy_customer_code` VARCHAR(64) NULL,
  `yy_revenue_contract_req` TEXT NULL,
  `yy_revenue_contract_resp` TEXT NULL,
  `sync_yy_status` INT NULL,
  `contract_sign_status` INT NULL,
  `achieve_depart_id` BIGINT NULL,
  `dynamic_col` TEXT NULL,
  `entry_method` INT NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME(3) NULL,
  `is_deleted` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_num` (`num`),
  KEY `idx_order_no` (`order_no`),
  KEY `idx_biz_customer_num` (`biz_id`, `customer_num`),
  KEY `idx_biz_order_time` (`biz_id`, `order_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_order_pay_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NOT NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `order_no` VARCHAR(64) NOT NULL,
  `channel_type` INT NULL,
  `pay_no` VARCHAR(128) NOT NULL DEFAULT '',
  `pay_amount` BIGINT NULL,
  `pay_time` DATETIME NULL,
  `pay_status` INT NULL,
  `fk_type` VARCHAR(64) NULL,
  `fk_id` VARCHAR(64) NULL,
  `post_amount` BIGINT NULL,
  `transaction` VARCHAR(128) NULL,
  `platform_type` INT NULL,
  `payment_voucher_url` TEXT NULL,
  `request_id` VARCHAR(128) NULL,
  `wework_product_id` VARCHAR(128) NULL,
  `yy_collection_save_req` TEXT NULL,
  `yy_collection_save_resp` TEXT NULL,
  `sync_yy_status` INT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  `is_deleted` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_num` (`num`),
  KEY `idx_order_no` (`order_no`),
  KEY `idx_pay_no` (`pay_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `customer_refund_order` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NOT NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `order_no` VARCHAR(64) NOT NULL,
  `refund_no` VARCHAR(64) NULL,
  `refund_serial_no` VARCHAR(128) NULL,
  `refund_amount` BIGINT NULL,
  `order_amount` BIGINT NULL,
  `other_amount` BIGINT NULL,
  `status` INT NULL,
  `refund_type` INT NULL,
  `refund_way` VARCHAR(64) NULL,
  `approval_status` INT NULL,
  `approval_remark` VARCHAR(512) NULL,
  `reason` VARCHAR(512) NULL,
  `remark` VARCHAR(1024) NULL,
  `refund_fail_reason` VARCHAR(512) NULL,
  `attachments` TEXT NULL,
  `refund_skus` TEXT NULL,
  `platform_type` INT NULL,
  `oid` VARCHAR(64) NULL,
  `refund_time` DATETIME NULL,
  `sync_yy_status` INT NULL,
  `create_by` BIGINT NULL,
  `update_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_num` (`num`),
  KEY `idx_order_no` (`order_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Transfer account of a transfer refund (refund_type 2); fixing a failed transfer updates the latest row.
CREATE TABLE IF NOT EXISTS `refund_transfer_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `biz_id` BIGINT NOT NULL,
  `order_no` VARCHAR(64) NULL,
  `refund_num` VARCHAR(32) NOT NULL,
  `transfer_type` VARCHAR(64) NULL,
  `account_name` VARCHAR(128) NULL,
  `account` VARCHAR(128) NULL,
  `bank` VARCHAR(128) NULL,
  `transfer_no` VARCHAR(128) NULL,
  `attachments` TEXT NULL,
  `create_by` BIGINT NULL,
  `update_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_refund_num` (`refund_num`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Approval of a refund: one row per approver each time approval is asked for.
CREATE TABLE IF NOT EXISTS `refund_approval_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `biz_id` BIGINT NOT NULL,
  `order_no` VARCHAR(64) NULL,
  `refund_num` VARCHAR(32) NOT NULL,
  `user_id` BIGINT NOT NULL,
  `wework_user_num` VARCHAR(64) NULL,
  `approval_status` INT NULL,
  `create_by` BIGINT NULL,
  `create_time` DATETIME NULL,
  `update_by` BIGINT NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_refund_num` (`refund_num`),
  KEY `idx_biz_user` (`biz_id`, `user_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `order_sku_list` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `num` VARCHAR(32) NOT NULL,
  `biz_id` BIGINT NOT NULL,
  `corp_id` VARCHAR(64) NULL,
  `order_no` VARCHAR(64) NOT NULL,
  `sku_no` VARCHAR(128) NULL,
  `sku_name` VARCHAR(256) NULL,
  `sku_img_url` VARCHAR(512) NULL,
  `sku_amount` BIGINT NULL,
  `remark` VARCHAR(512) NULL,
  `goods_num` BIGINT NULL,
  `oid` VARCHAR(64) NULL,
  `total_price` BIGINT NULL,
  `alias` VARCHAR(128) NULL,
  `goods_url` VARCHAR(512) NULL,
  `sku_properties` VARCHAR(512) NULL,
  `platform_type` INT NULL,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_order_no` (`order_no`),
  KEY `idx_sku_no` (`sku_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `order_periods` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `order_no` VARCHAR(64) NOT NULL,
  `periods_count` DECIMAL(12,2) NULL,
  `confirm_periods_count` DECIMAL(12,2) NULL,
  `dispatch_periods_count` DECIMAL(12,2) NULL,
  `refund_periods_count` DECIMAL(12,2) NULL,
  `surplus_periods_count` DECIMAL(12,2) NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_order_no` (`order_no`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tuition_report` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `biz_id` BIGINT NOT NULL,
  `year` INT NULL,
  `month` INT NULL,
  `order_no` VARCHAR(64) NOT NULL,
  `pay_or_refund_time` DATETIME NULL,
  `business_data_type` VARCHAR(32) NULL,
  `business_data_num` VARCHAR(32) NULL,
  `school_id` BIGINT NULL,
  `sku_no` VARCHAR(128) NULL,
  `is_deleted` INT NOT NULL DEFAULT 0,
  `create_time` DATETIME NULL,
  `update_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  KEY `idx_order_no` (`order_no`),
  KEY `idx_biz_time` (`biz_id`, `pay_or_refund_time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
