/*
 * Reads spreadsheet workbooks with Apache POI and turns cells into plain Java values: trimmed,
 * filtered text, Double, Date, Boolean or an empty string. It can also gather one row into a list
 * that is null when the row is absent or all blank, and rewrite a sheet so only chosen rows
 * remain, each with a message cell appended. A caller opens a Workbook with getWorkbook, picks a
 * Sheet, reads rows by zero-based index with getRowDatas, and releases the workbook with close.
 * One cell reader reports a formula's cached result; the other evaluates formulas through a
 * FormulaEvaluator. Text cells pass through MessyCodeFilter before trimming.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel 文件读取工具类（注意：这里面读取Excel的Row和Cell行列索引下标都是从0号开始的）
 */
public class ExcelUtil {

    /**
     * @Description: 获取工作簿
     * @Param: [wbFile]
     */
    public static Workbook getWorkbook(MultipartFile wbFile) throws Exception {
        // WorkbookFactory inspects the stream content to choose the .xls or .xlsx reader, so the
        // upload's file name plays no part.
        return WorkbookFactory.create(wbFile.getInputStream());
    }
    public static Workbook getWorkbook(String pathName) throws Exception {
        File file = new File(pathName);
        if (!file.exists()){

        }

        // A missing path fails here with the FileNotFoundException thrown by the FileInputStream
        // constructor.
        return WorkbookFactory.create(new FileInputStream(file));
    }

    /**
     * @Description: 获取sheet
     * @Param: [wb, index]
     */
    public static Sheet getSheet(Workbook wb, int index) {
        // Sheet indexes start at 0; POI rejects an index outside the workbook's sheet count with
        // IllegalArgumentException.
        return wb.getSheetAt(index);
    }

    /**
     * @Description: 获取单元格数据
     * @Param: [cell]
     */
    public static Object getCellValue(Cell cell) {
        // A cell that was never created reads as "", whereas the evaluator overload returns null;
        // getRowDatas counts both as blank.
        if (cell == null) {
            return "";
        }
        CellType cellType = cell.getCellTypeEnum();
        if (cellType == CellType.STRING) {
            return StringUtils.trim(MessyCodeFilter(cell.getStringCellValue()));
        } else if (cellType == CellType.NUMERIC) {
            // Date-formatted numeric cells come back as java.util.Date and all other numeric cells
            // as Double, so a date cell never reaches getDoubleValue as a number.
            if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
                return org.apache.poi.ss.usermodel.DateUtil.getJavaDate(cell.getNumericCellValue());
            }
            return cell.getNumericCellValue();
        }else if (cellType == CellType.FORMULA) {
            // Uses the result cached in the file when it was last saved, without evaluating
            // anything; boolean and error results both become "".
            if (cell.getCachedFormulaResultTypeEnum() == CellType.NUMERIC) {
                return cell.getNumericCellValue();
            }else if(cell.getCachedFormulaResultTypeEnum() == CellType.STRING){
                return StringUtils.trim(MessyCodeFilter(cell.getStringCellValue()));
            }else{
                return "";
            }
        }else if (cellType == CellType._NONE) {
            return StringUtils.trim(MessyCodeFilter(cell.getStringCellValue()));
        }else if (cellType == CellType.BLANK) {
            return "";
        }else if (cellType == CellType.BOOLEAN) {
            // Returned as a boxed Boolean, so getDoubleValue treats it as 0 and getDateValue
            // treats it as null.
            return cell.getBooleanCellValue();
        }else if (cellType == CellType.ERROR) {
            return "";
        }
        return "";
    }

    public static String getStringValue(Cell cell) {
        Object value = getCellValue(cell);
        // A Double renders with a decimal part, for example 12 becomes "12.0"; a null or blank
        // cell gives "".
        return String.valueOf(value);
    }

    public static double getDoubleValue(Cell cell) {
        Object value = getCellValue(cell);
        // Only Double values pass through. Text, blank, boolean and missing cells give 0, and so
        // do date-formatted cells, because they arrive as Date.
        if(value instanceof String){
            return 0d;
        }else if(value instanceof Double){
            return (double)value;
        }
        return 0d;
    }

    public static Date getDateValue(Cell cell) {
        Object value = getCellValue(cell);
        if(value instanceof Date){
            return (Date)value;
        }else if(value instanceof Double){
            return org.apache.poi.ss.usermodel.DateUtil.getJavaDate((double)value);
        }
        return null;
    }

    public static Object getCellValue(Cell cell, FormulaEvaluator formulaEvaluator) {
        if (cell == null) {
            // Returns null for a missing cell, unlike the one-argument overload, which returns "".
            return null;
        }
        CellType cellType = cell.getCellTypeEnum();
        if (cellType == CellType.STRING) {
            return StringUtils.trim(MessyCodeFilter(cell.getStringCellValue()));
        } else if (cellType == CellType.NUMERIC) {
            // No date detection here, so a date cell comes back as its numeric serial Double.
            return cell.getNumericCellValue();
        }else if (cellType == CellType.FORMULA) {
            // Evaluates the formula and returns text as text and a number as a String, so 3 comes
            // back as "3.0".
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            if (cellValue.getCellTypeEnum() == CellType.STRING) {
                return StringUtils.trim(MessyCodeFilter(cellValue.getStringValue()));
            }
            return String.valueOf(cellValue.getNumberValue());
        }else if (cellType == CellType._NONE) {
            // Only trimmed here; MessyCodeFilter is not applied on this branch.
            return StringUtils.trim(cell.getStringCellValue());
        }else if (cellType == CellType.BLANK) {
            return "";
        }else if (cellType == CellType.BOOLEAN) {
            return cell.getBooleanCellValue();
        }else if (cellType == CellType.ERROR) {
            return "";
        }
        return null;
    }


    /**
     * @Description: 获取一行的单元格数据
     * @Param: [sheet, index, formulaEvaluator, columnSize]
     */
    public static List<Object> getRowDatas(Sheet sheet, int index, FormulaEvaluator formulaEvaluator, Integer columnSize) {
        List<Object> datas = Lists.newArrayList();
        Row row = sheet.getRow(index);
        // An absent row and a row whose values are all blank both return null, so callers cannot
        // tell them apart.
        if (row == null){
            return null;
        }
        boolean isEmpty = true;
        if (columnSize == null) {
            // getLastCellNum is one past the last cell's index, so it already works as the
            // exclusive upper bound of the loop.
            columnSize = (int) row.getLastCellNum();
        }
        // Starts at the first defined cell, so leading empty columns are left out; with the first
        // cell in column 2 and columnSize 5, the list holds three values for columns 2 to 4.
        for (int i=row.getFirstCellNum(); i<columnSize; i++) {
            Object value = getCellValue(row.getCell(i), formulaEvaluator);
            // A value counts as content when its text form has any non-whitespace character, so
            // 0.0 and false both make the row non-empty.
            if (value != null && StringUtils.isNoneBlank(String.valueOf(value).trim())) {
                isEmpty = false;
            }
            datas.add(value);
        }
        if (isEmpty) {
            return null;
        }
        return datas;
    }
    /**
     * Starts at column 0, so list position equals column index; a missing cell shows up as "".
     */
    public static List<Object> getRowDatas(Sheet sheet, int index,Integer columnSize) {
        List<Object> datas = Lists.newArrayList();
        Row row = sheet.getRow(index);
        if (row == null){
            return null;
        }
        boolean isEmpty = true;
        if (columnSize == null) {
            columnSize = (int) row.getLastCellNum();
        }
        for (int i=0; i<columnSize; i++) {
            Object value = getCellValue(row.getCell(i));
            if (value != null && StringUtils.isNoneBlank(String.valueOf(value).trim())) {
                isEmpty = false;
            }
            datas.add(value);
        }
        if (isEmpty) {
            return null;
        }
        return datas;
    }

    /**
     * @Description: 释放文件资源
     * @Param: [wb]
     */
    public static void close(Workbook wb) {
        // Null is ignored, and a failure to close is printed rather than thrown.
        if (wb != null) {
            try {
                wb.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @Description: 在行尾添加字符串单元格
     * @Param: [row, tailIndex, value]
     */
    public static void addStringCellToTail(Row row, Integer tailIndex, String value) {
        if (tailIndex == null) {
            tailIndex = (int) row.getLastCellNum();
        }
        // The cell goes one column past tailIndex. When tailIndex is null, getLastCellNum is
        // already one past the last cell, so cells in columns 0 to 4 give 5, and the new cell
        // lands in column 6.
        Cell cell = row.createCell(tailIndex + 1, CellType.STRING);
        cell.setCellValue(value);
    }

    /**
     * @Description: 保留需要检查的结果行，并添加错误信息
     * @Param: [sheet, columnNum, fromIndex, remainIndexs, remainComments]
     */
    public static void retain(Sheet sheet, int columnNum, int fromIndex, List<Integer> remainIndexs, List<String> remainComments) {
        int rowNum = sheet.getLastRowNum();
        // Works from the last row upward and stops above fromIndex, so the header rows at or
        // before fromIndex are always kept. Shifting only moves rows below i, so the original
        // numbers in remainIndexs stay valid for the rows still to visit.
        for (int i=rowNum; i>fromIndex; i--) {
            if (!remainIndexs.contains(i)) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    sheet.removeRow(row);
                }
                // Removing a row leaves a gap, and the rows below it are moved up one to close it;
                // the bottom row needs no shift.
                if (i < rowNum) {
                    sheet.shiftRows(i+1, rowNum, -1);
                }
            } else {
                if (CollectionUtils.isNotEmpty(remainComments)) {
                    // Comments are taken from the end of the list while rows are visited from the
                    // bottom, so they must be ordered to match the kept rows in ascending order.
                    // The caller's list is emptied as this runs, and once it runs out the upper
                    // kept rows get no message.
                    addStringCellToTail(sheet.getRow(i), columnNum, remainComments.remove(remainComments.size()-1));
                }
            }
        }
    }

    private static String MessyCodeFilter(String strCont){
        try {
            // The pattern matches runs of whitespace, including empty matches, so replaceAll
            // deletes every space, tab and line break inside the text: "a b" becomes "ab".
            String regex = "\\s*|\t*|\r*|\n*";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(strCont);
            String after = m.replaceAll("");
            char ch[] =  after.trim().toCharArray();
            int length = ch!=null ? ch.length : 0;
            for (int i = 0; i < length; i++) {
                char c = ch[i];
                // Letters and digits of any script are kept. Any other character that is not in
                // the allowed set (hyphen, CJK ideographs, commas, periods, middle dot, both
                // widths of parentheses, slashes, 、, quote, backtick, |) becomes a space and is
                // then removed, so "a*b" becomes "ab".
                if (!Character.isLetterOrDigit(c)) {
                    String str = "" + ch[i];
                    if (!str.matches("[-0-9a-zA-Z\\u4e00-\\u9fa5|,|，|.|·|(|（|)|）|/|\\\\|、|'|`]+")) {
                        ch[i] = ' ';
                    }
                }
            }
            return new String(ch).replace(" ","").trim();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when the filtering throws; the original text is returned, trimmed but
        // otherwise unchanged.
        return strCont.trim();
    }

    public static void main(String[] args) throws Exception {
        Workbook wb = ExcelUtil.getWorkbook("/Users/demo/项目文档/ehr/ehr-二期/导入模版/五险一金.xlsx");
        // Prints the first five columns of the third row of the first sheet, or null if that row
        // is blank.
        System.out.println(getRowDatas(wb.getSheetAt(0),2,5));
    }
}
