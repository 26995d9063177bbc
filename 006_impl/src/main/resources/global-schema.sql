-- Tables shared by all businesses, created at start; the per-business ones are in schema.sql.
CREATE TABLE IF NOT EXISTS `biz_init_record` (
  `id` BIGINT NOT NULL AUTO_INCREMENT,
  `biz_id` BIGINT NOT NULL,
  `create_time` DATETIME NULL,
  PRIMARY KEY (`id`),
  UNIQUE KEY `uk_biz_id` (`biz_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
