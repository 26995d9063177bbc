/*
 * Loads an uploaded Excel file, reads the header row and the data rows of the sheet that ExcelUtil
 * returns for index 0, and checks the header against the expected column titles. The constructor
 * does all of this in a fixed order and stores the result of the check in isValidate. Callers read
 * the rows and the check result through the getters. getHeaderData, getBodyData and
 * getRequiredIndex read the sheet again on each call rather than returning the stored fields, and
 * equals, hashCode and toString call them too.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public class POIUtil {

    private static final Logger log = LoggerFactory.getLogger(POIUtil.class);

    private MultipartFile file;

    private Workbook wb;

    private Sheet sheet;

    private FormulaEvaluator formulaEvaluator;

    /**
     * Cell values of row 0, evaluated with formulaEvaluator; its size is the number of cells
     * getBodyData reads from each data row.
     */
    private List<Object> headerData;

    /**
     * One list per non-empty data row, each with the row's zero-based sheet index appended after
     * its cell values.
     */
    private List<List<Object>> bodyData;

    private List<Integer> requiredIndex;

    /**
     * Set once by the constructor from validateHeader; it is false when headers is null, or when
     * the count or any title differs.
     */
    private Boolean isValidate;

    public static final String REQUIRED = "必填";



    /**
     * Both constants are 0, so the 必填 markers are searched for in the title row itself: a header
     * cell equal to exactly 必填 marks its column as required.
     */
    public static final int REQUIRED_ROW = 0;

    public static final int HEAD_ROW = 0;

    public String[] headers;// 字段的名称



    public String[] getHeaders() {
        return headers;
    }

    // 构造方法
    public POIUtil(MultipartFile file, String[] headers) {
        this.file = file;
        this.headers = headers;
        // The order matters: headerData must be read before bodyData, because getBodyData sizes
        // each row by headerData.size(), and before validateHeader, which compares against it.
        try {
            /** 获取工作簿 */
            wb = ExcelUtil.getWorkbook(file);

            /** 获取sheet */
            sheet = ExcelUtil.getSheet(wb, 0);

            /** 创建公式评估器 */
            formulaEvaluator = wb.getCreationHelper().createFormulaEvaluator();

            /** 获取標題 */
            headerData = getHeaderData();
            /** 获取bodyData */
            bodyData = getBodyData();
            /** 验证标题 */
            isValidate = validateHeader();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during loading, such as an unreadable or non-Excel upload, surfaces as
            // this one business error. The original exception is only printed and is not attached
            // as the cause.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,"请上传正确的excel文件");//上传文件格式错误
        }
    }

    /**
     * 获取标题行（默认第一行）
     *
     * @return
     */
    public List<Object> getHeaderData() {
        // Passing the evaluator means formula cells in the title row are compared by their
        // computed values.
        return ExcelUtil.getRowDatas(sheet, HEAD_ROW, formulaEvaluator, null);
    }

    /**
     * 获取内容数据（按标题的列数读取）
     *
     * @return
     */
    public List<List<Object>> getBodyData() {
        // 获取数据行
        int lastRowNum = sheet.getLastRowNum(); // 最后一行的索引
        List<List<Object>> objectList = Lists.newArrayList();
        // Starts at 1 to skip the header row and runs to the last row, past any missing rows.
        for (int i = 1; i <= lastRowNum; i++) {
            // Only headerData.size() cells are requested, so columns to the right of the last
            // title are not read; this call passes no evaluator.
            List<Object> rowData = ExcelUtil.getRowDatas(sheet, i, headerData.size());
            if (CollectionUtils.isNotEmpty(rowData)) {
                // The row index is appended last, so row 5 of the sheet (index 4) with cells [a,
                // b] becomes [a, b, 4], letting callers report the source row.
                rowData.add(i);
                objectList.add(rowData);
            }
        }
        return objectList;
    }

    /**
     * 获取带有必填标签的索引位置
     *
     * @return
     */
    public List<Integer> getRequiredIndex() {
        List<Integer> indexList = Lists.newArrayList();

        // 获取数据行
        List<Object> requiredColumnData = ExcelUtil.getRowDatas(sheet, REQUIRED_ROW, formulaEvaluator, null);

        int index = 0;
        for (Object object : requiredColumnData) {
            // index advances for every cell, matched or not, so a title row [姓名, 必填, 年龄, 必填]
            // yields [1, 3].
            if (REQUIRED.equals(object)) {
                indexList.add(index);
            }
            index++;
        }
        return indexList;

    }

    /**
     * 验证标题完全一致
     *
     * @return
     */
    public boolean validateHeader() {
        String[] columnTitle = this.getHeaders();
        // The counts must match exactly: expected {姓名, 年龄} against a title row of three cells
        // returns false before any text is compared.
        if (CollectionUtils.isNotEmpty(headerData) && columnTitle != null && headerData.size() == columnTitle.length) {
            for (int i = 0; i < columnTitle.length; i++) {
                // Each cell is compared by its String.valueOf text, so a null cell becomes "null"
                // and matches no ordinary title.
                if (!columnTitle[i].equals(String.valueOf(headerData.get(i)))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public MultipartFile getFile() {
        return this.file;
    }

    public Workbook getWb() {
        return this.wb;
    }

    public Sheet getSheet() {
        return this.sheet;
    }

    public FormulaEvaluator getFormulaEvaluator() {
        return this.formulaEvaluator;
    }

    public Boolean getIsValidate() {
        return this.isValidate;
    }

    public void setFile(MultipartFile file) {
        this.file = file;
    }

    public void setWb(Workbook wb) {
        this.wb = wb;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setFormulaEvaluator(FormulaEvaluator formulaEvaluator) {
        this.formulaEvaluator = formulaEvaluator;
    }

    public void setHeaderData(List<Object> headerData) {
        this.headerData = headerData;
    }

    public void setBodyData(List<List<Object>> bodyData) {
        this.bodyData = bodyData;
    }

    public void setRequiredIndex(List<Integer> requiredIndex) {
        this.requiredIndex = requiredIndex;
    }

    public void setIsValidate(Boolean isValidate) {
        this.isValidate = isValidate;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof POIUtil)) return false;
        POIUtil other = (POIUtil) o;
        // Equality needs both sides' canEqual to accept the other, so a subclass that overrides
        // canEqual keeps equality symmetric.
        if (!other.canEqual(this)) return false;
        Object this$isValidate = this.getIsValidate();
        Object other$isValidate = other.getIsValidate();
        if (this$isValidate == null ? other$isValidate != null : !this$isValidate.equals(other$isValidate)) return false;
        Object this$file = this.getFile();
        Object other$file = other.getFile();
        if (this$file == null ? other$file != null : !this$file.equals(other$file)) return false;
        Object this$wb = this.getWb();
        Object other$wb = other.getWb();
        if (this$wb == null ? other$wb != null : !this$wb.equals(other$wb)) return false;
        Object this$sheet = this.getSheet();
        Object other$sheet = other.getSheet();
        if (this$sheet == null ? other$sheet != null : !this$sheet.equals(other$sheet)) return false;
        Object this$formulaEvaluator = this.getFormulaEvaluator();
        Object other$formulaEvaluator = other.getFormulaEvaluator();
        if (this$formulaEvaluator == null ? other$formulaEvaluator != null : !this$formulaEvaluator.equals(other$formulaEvaluator))
            return false;
        // These getters re-read the sheet, so two instances compare by the sheet's current
        // contents rather than by the lists stored at construction.
        Object this$headerData = this.getHeaderData();
        Object other$headerData = other.getHeaderData();
        if (this$headerData == null ? other$headerData != null : !this$headerData.equals(other$headerData))
            return false;
        Object this$bodyData = this.getBodyData();
        Object other$bodyData = other.getBodyData();
        if (this$bodyData == null ? other$bodyData != null : !this$bodyData.equals(other$bodyData)) return false;
        Object this$requiredIndex = this.getRequiredIndex();
        Object other$requiredIndex = other.getRequiredIndex();
        if (this$requiredIndex == null ? other$requiredIndex != null : !this$requiredIndex.equals(other$requiredIndex))
            return false;
        if (!Arrays.deepEquals(this.getHeaders(), other.getHeaders())) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof POIUtil;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $isValidate = this.getIsValidate();
        // Each member is folded in with multiplier 59, and 43 stands in for null; the members are
        // the same as in equals, so equal objects hash alike.
        result = result * PRIME + ($isValidate == null ? 43 : $isValidate.hashCode());
        Object $file = this.getFile();
        result = result * PRIME + ($file == null ? 43 : $file.hashCode());
        Object $wb = this.getWb();
        result = result * PRIME + ($wb == null ? 43 : $wb.hashCode());
        Object $sheet = this.getSheet();
        result = result * PRIME + ($sheet == null ? 43 : $sheet.hashCode());
        Object $formulaEvaluator = this.getFormulaEvaluator();
        result = result * PRIME + ($formulaEvaluator == null ? 43 : $formulaEvaluator.hashCode());
        Object $headerData = this.getHeaderData();
        result = result * PRIME + ($headerData == null ? 43 : $headerData.hashCode());
        Object $bodyData = this.getBodyData();
        result = result * PRIME + ($bodyData == null ? 43 : $bodyData.hashCode());
        Object $requiredIndex = this.getRequiredIndex();
        result = result * PRIME + ($requiredIndex == null ? 43 : $requiredIndex.hashCode());
        result = result * PRIME + Arrays.deepHashCode(this.getHeaders());
        return result;
    }

    @Override
    public String toString() {
        return "POIUtil(file=" + this.getFile() + ", wb=" + this.getWb() + ", sheet=" + this.getSheet() + ", formulaEvaluator=" + this.getFormulaEvaluator() + ", headerData=" + this.getHeaderData() + ", bodyData=" + this.getBodyData() + ", requiredIndex=" + this.getRequiredIndex() + ", isValidate=" + this.getIsValidate() + ", headers=" + Arrays.deepToString(this.getHeaders()) + ")";
    }
}
