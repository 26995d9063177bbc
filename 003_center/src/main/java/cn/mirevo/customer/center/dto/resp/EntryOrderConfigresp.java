/*
 * Order-entry configuration response with source and extension field lists, plus Integer flags
 * marking which inputs are required.
 */
package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class EntryOrderConfigresp implements Serializable {

    private List<DynamicFieldDto> sources;
    /**
     * The class places no range on these Integer flags.
     */
    private Integer extendFieldRequire;
    private List<DynamicFieldDto> extendField;
    private Integer mobileRequire;
    private Integer orderTimeRequire;
    private Integer nameRequire;
}
