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
