package cn.mirevo.customer.center.dto.req.follow;

import java.io.Serializable;

import lombok.Data;

/**
 * 线索信息
 */
@Data
public class LeadsInfoDto implements Serializable {
}
