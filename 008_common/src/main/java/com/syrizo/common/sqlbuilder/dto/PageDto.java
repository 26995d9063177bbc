package com.syrizo.common.sqlbuilder.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * One page of a list: pageNum counts from 1; count is the total rows and curPageCount the rows on
 * this page.
 */
@Data
public class PageDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int DEF_PAGE_SIZE = 10;

    private int pageNum = 1;

    private int pageSize = DEF_PAGE_SIZE;

    private int count;

    private int curPageCount;

    public static PageDto getDefPageDto() {
        return new PageDto();
    }

    /**
     * Puts a page number below 1 back to 1 and a page size below 1 to the default.
     */
    public void validate() {
        if (pageNum < 1) {
            pageNum = 1;
        }
        if (pageSize < 1) {
            pageSize = DEF_PAGE_SIZE;
        }
    }

    public int getOffset() {
        return (Math.max(pageNum, 1) - 1) * pageSize;
    }
}
