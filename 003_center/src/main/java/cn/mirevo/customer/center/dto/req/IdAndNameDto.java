/*
 * Plain id and name pair with Lombok accessors and constructors.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IdAndNameDto implements Serializable {

    private String id;
    private String name;
}
