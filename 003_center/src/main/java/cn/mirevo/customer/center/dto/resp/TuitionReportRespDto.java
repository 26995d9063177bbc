/*
 * Serializable response object that pairs a PageDto with a list of TuitionReportDto rows. Lombok
 * generates the getters, setters, equals, hashCode, toString and a no-argument constructor.
 */
package cn.mirevo.customer.center.dto.resp;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class TuitionReportRespDto implements Serializable {

    private PageDto pageDto;

    private List<TuitionReportDto> tuitionReportDtos;

}
