/*
 * Turns Excel sheets into lists of Object arrays, and writes lists of beans or arrays into .xlsx
 * sheets. Reading picks the HSSF or XSSF workbook class from the stream header, walks the rows
 * through getTable and converts each cell with getValueFromCell into a String, a Date or "".
 * Writing reads each column from a bean by property name through the shared PropertyUtilsBean and
 * places it with createCell, which reuses one CellStyle per number format from a caller-supplied
 * or per-call map. The zip flow is getZipOutputStream, then exportToZip once per workbook, then
 * closeZipOutputStream, while batchFillSheet fills one sheet over several calls when each call is
 * given the row the previous one returned.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import lombok.NonNull;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.beanutils.locale.converters.DateLocaleConverter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelExporterUtils {
    /**
     * Prefix of the keys in the style cache, so a style is looked up as this prefix followed by
     * its format pattern, such as "0.00".
     */
    private static final String EXPORT_CELL_STYLS = "export_cell_styls_";
    private static final Logger logger = LoggerFactory.getLogger(ExcelExporterUtils.class);
    /**
     * Applied as the Excel number format of exported Date cells; it changes how Excel displays the
     * cell, not the stored value.
     */
    public static final String EXPORT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * One public instance reads every exported property; a field name may be a nested or indexed
     * BeanUtils expression, and an unknown property makes getProperty throw.
     */
    public static PropertyUtilsBean propertyUtilsBean = new PropertyUtilsBean();

    /**
     * 从excel文件中获取数据。
     */
    public static List<Object[]> read(File file, int sheetNum) {
        // Stays null until the open succeeds, so the finally block can still close quietly when
        // the file can't be opened.
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // The stream overload closes this stream as well, so the close in finally repeats it.
            return read(in, sheetNum);
        } catch (Exception e) {
            // Every failure, from a missing file to a bad sheet index, reaches the caller
            // unchecked with its cause attached.
            throw new RuntimeException("read excel exception - ", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * 从excel输入流中获取数据。
     */
    public static List<Object[]> read(@NonNull InputStream in, int sheetNum) {
        // The stream is closed before this returns, whether reading succeeds or not, so the caller
        // must not reuse it; sheetNum is zero-based.
        if (in == null) {
            throw new NullPointerException("in is marked non-null but is null");
        }
        Workbook workbook = null;
        try {
            // hasPOIFSHeader marks the stream, reads the first bytes and resets, so the workbook
            // constructor still starts at byte 0. It needs a stream that supports mark.
            if (!in.markSupported()) {
                in = new BufferedInputStream(in);
            }
            if (POIFSFileSystem.hasPOIFSHeader(in)) {//POIFSFileSystem.hasPOIFSHeader()方法判断Excel版本//D0CF11E0A1B11AE1，这个十六进制数是属于OLE2文档的（xls应该为OLE2格式）,而2007之后文档属于OPC package文档（excel2007文档属于OPC package文档（压缩文档））。
                workbook = new HSSFWorkbook(in);
            } else {
                // A stream without the OLE2 header is opened as an .xlsx package; one that is
                // neither fails here and is wrapped below.
                workbook = new XSSFWorkbook(in);
            }
            // An index outside the sheets present throws, and the catch wraps that.
            Sheet sheet = workbook.getSheetAt(sheetNum);
            return getTable(sheet);
        } catch (Exception e) {
            throw new RuntimeException("read excel exception - ", e);
        } finally {
            // The workbook is closed before the stream, and both closes ignore errors, so any
            // exception already thrown is the one the caller sees.
            IOUtils.closeQuietly(workbook);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * One array per row with at least one non-blank value; blank, missing and cell-less rows are
     * left out, so list positions don't match sheet row numbers.
     */
    private static List<Object[]> getTable(Sheet sheet) {
        logger.trace("sheet:{}, firstRowNum:{}, lastRowNum:{}", sheet.getSheetName(), sheet.getFirstRowNum(), sheet.getLastRowNum());
        //pending 空行需要过滤后再创建？？
        List<Object[]> list = new ArrayList<>(sheet.getLastRowNum() + 1);

        // Zero means no width is fixed yet. It is set from the first row with cells, even if that
        // row is then dropped as blank.
        int columnCount = 0;
        //处理每一行数据
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            // Rows never written in the sheet come back null.
            if (row == null) {
                logger.trace("row:{}, null", r);
                continue;
            }

            logger.trace("row:{}, firstCellNum:{}, lastCellNum:{}", row.getRowNum(), row.getFirstCellNum(), row.getLastCellNum());
            // The first row with cells fixes the width of every returned row; a longer row keeps
            // its extra cells. Cells before getFirstCellNum stay null.
            if (row.getLastCellNum() > 0) {//每一行存入一个行数组
                if (columnCount == 0) {
                    //赋值后就不会再改变,以后的空行都按这列个数处理，原始空行过滤掉了
                    columnCount = row.getLastCellNum();
                }

                // Traced: with columnCount 5, a row whose lastCellNum is 3 gets an array of 5 with
                // slots 3 and 4 null, and a row reaching 7 gets an array of 7.
                Object[] rowObj = new Object[Math.max(columnCount, row.getLastCellNum())];
                boolean hasValueRow = false;
                // getLastCellNum is one past the last cell. Gaps inside the range come back null
                // from getCell and are stored as "".
                for (int c = row.getFirstCellNum(); c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    logger.trace("row:{}, cell:{}, value:{}", row.getRowNum(), c, cell);
                    // The array index is the sheet column, not the position within the row.
                    rowObj[c] = getValueFromCell(cell);
                    // A Date always counts as content because its toString is never blank, while
                    // the "" given for blank or missing cells does not.
                    if (!hasValueRow && rowObj[c] != null && StringUtils.isNoneBlank(rowObj[c].toString())) {
                        hasValueRow = true;
                    }
                }
                if (hasValueRow) {
                    list.add(rowObj);
                }
            }
        }

        return list;
    }

    /**
     * 获取单元格的值
     */
    public static final Object getValueFromCell(Cell cell) {
        // A missing cell reads as "", the same as a blank one, so callers can't tell the two
        // apart.
        if (cell == null) {
            return "";
        }

        Object value = null;
        // the following varies depending on the type of the cell...
        switch (cell.getCellType()) {
            // Dates come back as java.util.Date, and every other number comes back as a String,
            // not a Number.
            case Cell.CELL_TYPE_NUMERIC:
                // check to see if the cells is really a date type
                if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
                    // yup, return a Java Date
                    value = cell.getDateCellValue();
                } else {
                    //数字和文本都是这个类型
                    String cellFormat = cell.getCellStyle().getDataFormatString();
                    // A General or text-formatted number is printed with pattern "0.##########", so
                    // 1.23E10 reads as "12300000000" and 3.7 as "3.7".
                    if("General".equals(cellFormat) || "@".equals(cellFormat)){
                        cellFormat = "0.##########";//解决科学计数法的问题
                    }
                    // Any other format string goes straight to DecimalFormat, so "0.00" turns
                    // 3.456 into "3.46" with its default HALF_EVEN rounding; a pattern
                    // DecimalFormat rejects throws IllegalArgumentException, which read wraps.
                    DecimalFormat format = new DecimalFormat(cellFormat);
                    value = format.format(cell.getNumericCellValue());
                }
                break;
            case Cell.CELL_TYPE_STRING:
                value = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_FORMULA:
                // Only the stored result of the formula is used; the formula itself is never
                // evaluated.
                if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
                    value = cell.getStringCellValue();
                    break;
                }
                double numericValue = cell.getNumericCellValue();
                // A numeric result is a Date only when the cell has a date format, as for a
                // numeric cell.
                if (org.apache.poi.ss.usermodel.DateUtil.isCellDateFormatted(cell)) {
                    // a time or date formula!
                    value = cell.getDateCellValue();
                } else {
                    // Unlike a plain numeric cell, no format is applied, so 5 gives "5.0" and
                    // 12300000000 gives "1.23E10".
                    value = String.valueOf(numericValue);
                }
                break;
            case Cell.CELL_TYPE_BLANK:
                value = "";
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                // Booleans become "true" or "false".
                value = String.valueOf(cell.getBooleanCellValue());
                break;
            case Cell.CELL_TYPE_ERROR:
                // The numeric error code is returned as text, not the Excel error name.
                value = String.valueOf(cell.getErrorCellValue());
                break;
            default:
                value = "";
        }
        return value;
    }



    public static <T> void exportToExcel(HttpServletResponse response, java.util.List<T> data, String[] fields, String[] fieldValue) {
        exportToExcel(response, data, fields, fieldValue, null);
    }

    public static <T> void exportToExcel(HttpServletResponse response, java.util.List<T> data, String[] fields, String[] fieldValue, String fileName) {
        // A null or empty name becomes the epoch milliseconds followed by ".xlsx".
        if (StringUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".xlsx";
        }
        // Headers are set before the output stream is fetched, since a response sends them ahead
        // of the body.
        response.setContentType("application/vnd.ms-excel");
        try {
            // URLEncoder percent-escapes non-ASCII characters and turns spaces into "+", so the
            // header value stays ASCII.
            response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            // Reached only if UTF-8 is unsupported, which every Java platform is required to
            // support.
            response.setHeader("Content-Disposition", "attachment; filename=" + fileName);

        }

        try {
            // The callee flushes this stream, and nothing here closes it.
            exportToExcel(response.getOutputStream(), data, fields, fieldValue);
        } catch (IOException e) {
            throw new RuntimeException("export data error", e);
        }
    }

    /**
     * Call this before any exportToZip, because headers must be set before the body; the returned
     * stream wraps the response body until closeZipOutputStream.
     */
    public static <T> ZipOutputStream getZipOutputStream(HttpServletResponse response, String fileName) throws IOException {
        if (StringUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + ".zip";
        }
        response.setContentType("application/zip");
        // Unlike the xlsx variant, an UnsupportedEncodingException propagates here as the declared
        // IOException.
        response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "utf-8"));
        //Date
        ConvertUtils.register(new DateLocaleConverter(Locale.CHINA), Date.class);

        // The Date converter registered just above goes into the shared ConvertUtils registry and
        // affects later String-to-Date conversions made through it, not only this export.
        ZipOutputStream out = new ZipOutputStream(response.getOutputStream());//TODO 关闭流

        return out;
    }


    /**
     * The whole workbook is built in memory first, then written as one entry, so memory use grows
     * with the workbook.
     */
    public static <T> void exportToZip(ZipOutputStream out, java.util.List<T> data, String[] fields, String[] fieldValue, String fileName) {
        //创建一个输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            //将excel写入到输出流中
            exportToExcel(baos, data, fields, fieldValue);
            //压缩流
            out.putNextEntry(new ZipEntry("./common_export/" + fileName + ".xlsx"));
            // fileName goes into the entry path unchanged, so two calls with the same name on one
            // stream make ZipOutputStream throw a duplicate-entry ZipException, rethrown below.
            out.write(baos.toByteArray());
            out.flush();
            // Closing the entry leaves the archive open for the next exportToZip call.
            out.closeEntry();
        } catch (IOException e) {
            throw new RuntimeException("export data error", e);
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    /**
     * Closing writes the zip central directory and also closes the response stream underneath, so
     * an archive that never reaches this call is incomplete.
     */
    public static <T> void closeZipOutputStream(ZipOutputStream out) {
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Returns one style per format pattern per map. Styles belong to the workbook that created
     * them, so a map should serve only one workbook.
     */
    private static CellStyle createCellStyle(Workbook workBook, String format, Map<String, CellStyle> cellStyleMap) {
        String key = EXPORT_CELL_STYLS + format;
        CellStyle cellStyle = cellStyleMap.get(key);
        if (null == cellStyle) {
            //为了保证实例化对象的数量是可控的,创建样式过程中设计样式间接地用了workbook.createCellStyle()
            DataFormat dataFormat = workBook.createDataFormat();
            cellStyle = workBook.createCellStyle();
            // 设置文字水平居中对齐
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            // getFormat returns the existing index for a known pattern and adds a new entry
            // otherwise.
            cellStyle.setDataFormat(dataFormat.getFormat(format));
            cellStyleMap.put(key, cellStyle);
        }

        return cellStyle;
    }

    /**
     * Every non-null value gets a style: Dates and numbers get a number format, and everything
     * else gets text format "@".
     */
    private static void createCell(Sheet sheet, Row row, int column, Object value, Map<String, CellStyle> cellStyleMap) {
        Cell cell = row.createCell(column);

        if (value != null) {
            String format = null;
            if (value instanceof Date) {
                // Date columns are set to 20 characters, replacing any width set from the header;
                // widths are counted in 1/256 of a character.
                sheet.setColumnWidth(cell.getColumnIndex(), 20 * 256);
                format = EXPORT_DATE_FORMAT;
                cell.setCellValue((Date) value);
            } else if (value instanceof Number && ((Number) value).longValue() < Integer.MAX_VALUE) {//value非字符
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
                //精度丢失
                if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                    // The cell keeps the full double and only shows two places, so 3.456 displays
                    // as 3.46.
                    format = "0.00";
                    cell.setCellValue(((Number) value).doubleValue());//纯数值transform；Number转为double
                } else {
                    format = "0";
                    // Any other Number type is stored through longValue.
                    cell.setCellValue(((Number) value).longValue());//整数
                }
            } else {
                //value 是字符串
                cell.setCellType(Cell.CELL_TYPE_STRING);
                // Other objects, Booleans and enums included, are written through toString.
                cell.setCellValue(value.toString());
                format = "@";
            }

            if (format != null) {
                cell.setCellStyle(createCellStyle(sheet.getWorkbook(), format, cellStyleMap));//若在Sheet创建workbook，就可以像下面传参了
            }
        } else {//value == null
            // A null value gives an empty string cell, not a blank one, and gets no cached style.
            cell.setCellValue("");
        }
    }

    /**
     * Writes a new one-sheet workbook named "ExportDataList" to os, which is flushed but not
     * closed. fields holds property names, and fieldValue holds the matching header titles.
     */
    public static <T> void exportToExcel(OutputStream os, java.util.List<T> data, String[] fields, String[] fieldValue) {
        if (fields == null || fieldValue == null) {
            throw new RuntimeException("fields or header can't be null.");
        }
        //创建Excel工作簿
        Workbook wb = new XSSFWorkbook();//支持EXCEL新版本
        //创建一页
        Sheet sheet = wb.createSheet("ExportDataList");
        Row headerTitle = sheet.createRow(0);
        // One counter serves the header and all data rows and grows by fields.length per row, so
        // index % fields.length equals the column j. With 3 fields, the second data row uses 6, 7,
        // 8, which map to columns 0, 1, 2.
        int index = 0;
        // fieldValue must hold at least fields.length titles. Width is title length times 8
        // characters, e.g. a 4-character title gives 32, up to the 255 a column allows.
        for (int i = 0; i < fields.length; i++) {
            //创建表头的一列
            Cell cell = headerTitle.createCell(index++ % fields.length);
            //值
            cell.setCellValue(fieldValue[i]);
            // 只设置了column的宽
            sheet.setColumnWidth(cell.getColumnIndex(), Math.min(fieldValue[i].length() * 8, 255) * 256);
            // A new cell returns the workbook's shared default style, so this centers every cell
            // still using that style, not only the header.
            cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
        }

        try {
            Map<String, CellStyle> cellStyleMap = Maps.newHashMap();
            // Data row i goes to sheet row i + 1, below the header; an empty list writes a
            // header-only sheet.
            for (int i = 0; i < data.size(); i++) {
                Row row = sheet.createRow(i + 1);
                T o = data.get(i);
                for (int j = 0; j < fields.length; j++) {
                    try {
                        //声明一个单元格
                        createCell(sheet, row, index++ % fields.length, propertyUtilsBean.getProperty(o, fields[j]), cellStyleMap);
                    } catch (Exception e) {
                        // The exception comes before wb.write, so nothing reaches os.
                        e.printStackTrace();
                        throw new RuntimeException("export data error", e);
                    }
                }
            }
            wb.write(os);
            os.flush();
        } catch (IOException e) {
            throw new RuntimeException("export data error", e);
        } finally {
            IOUtils.closeQuietly(wb);
        }
    }

    /**
     * 组装数据到sheet中
     */
    public static void fillSheet(Sheet sheet, List<String> headers, Collection<Object[]> datas, Map<String, CellStyle> cellStyleMap) {
        // Header titles take row 0, and the nth array of datas goes to row n + 1 in the
        // collection's iteration order.
        Row headerTitle = sheet.createRow(0);
        int index = 0;
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.get(i);

            int column = index++ % headers.size();
            // 设置宽
            sheet.setColumnWidth(column, name.length() * 2 * 256);
            Cell cell = headerTitle.createCell(column);
            cell.setCellValue(name);
            cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
        }
        int i = 0;
        // With a null map each call makes its own styles; pass one map to share styles across
        // sheets of the same workbook.
        if (cellStyleMap == null) {
            cellStyleMap = Maps.newHashMap();
        }
        for (Object[] o : datas) {
            Row row = sheet.createRow(i + 1);
            // The column computed below equals j when every array has headers.size() entries,
            // since index then grows by that size per row.
            for (int j = 0; j < o.length; j++) {
                try {
                    //声明一个单元格
                    createCell(sheet, row, index++ % o.length, o[j], cellStyleMap);
                } catch (Exception e) {
                    // A failure stops the fill and leaves the rows already written in the sheet.
                    throw new RuntimeException("export data error", e);
                }
            }
            i++;
        }//end for
    }


    /**
     * Property names whose values are epoch milliseconds and are written as date text by the bean
     * fillers; both sets are public and mutable, so a name added here changes every later export.
     */
    public static Set<String> timeTypeCache = Sets.newHashSet("nextRemindTime","createTime","lastFollowTime","transformTime");
    /**
     * Property names holding amounts in cents.
     */
    public static Set<String> moneyTypeCache = Sets.newHashSet("totalPay", "balance");

    public static boolean checkTimeType(String name) {
        // Exact, case-sensitive match; a null or blank name is never a time field.
        return StringUtils.isNoneBlank(name) && timeTypeCache.contains(name);
    }

    public static boolean checkMoneyType(String name) {
        return StringUtils.isNoneBlank(name) && moneyTypeCache.contains(name);
    }

    /**
     * 组装数据到sheet中
     */
    public static <T> void fillSheet(Sheet sheet, Collection<T> data, String[] fields, String[] fieldValue, Map<String, CellStyle> cellStyleMap) {
        // Works like the array version, but the columns are read from bean properties named in
        // fields, and fieldValue must hold at least fields.length titles.
        Row headerTitle = sheet.createRow(0);
        int index = 0;
        for (int i = 0; i < fields.length; i++) {
            int column = index++ % fields.length;
            // 设置宽
            sheet.setColumnWidth(column, fieldValue[i].length() * 2 * 256);
            Cell cell = headerTitle.createCell(column);
            cell.setCellValue(fieldValue[i]);
            cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
        }

        int i = 0;
        if (cellStyleMap == null) {
            cellStyleMap = Maps.newHashMap();
        }
        for (T o : data) {
            Row row = sheet.createRow(i + 1);
            for (int j = 0; j < fields.length; j++) {
                try {
                    //声明一个单元格
                    Object value = propertyUtilsBean.getProperty(o, fields[j]);
                    // toString of the value must be a whole number of milliseconds, such as
                    // "1000"; a Date value or formatted text fails in parseLong and stops the
                    // fill.
                    if (checkTimeType(fields[j]) && value != null) {
                        value = DateUtil.getYYMMDDHHMMStrByDate(new Date(Long.parseLong(value.toString())));
                    }else if(checkMoneyType(fields[j]) && value != null){
                        //分转为元
                        value = String.format("%.2f", (Long.parseLong(value.toString())/100d));
                    }

                    // The money branch turns 12345 into "123.45". Its %.2f uses the default
                    // locale, which may print a comma. Both conversions give Strings, so
                    // createCell writes these columns as text.
                    createCell(sheet, row, index++ % fields.length, value, cellStyleMap);
                } catch (Exception e) {
                    throw new RuntimeException("export data error", e);
                }
            }
            // Counts the rows written, so the next bean lands one row lower.
            i++;
        }//end for
    }

    /**
     * 组装数据到sheet中，从origin行之后继续写入，返回写入后的行号
     */
    public static <T> int batchFillSheet(Sheet sheet, Collection<T> data, String[] fields, String[] fieldValue, Map<String, CellStyle> cellStyleMap, int origin) {
        // origin is the last row already in use, and 0 means the header is written first. A first
        // call with 3 beans fills rows 1 to 3 and returns 3; passing 3 next continues from row 4
        // without a second header.
        int index = 0;
        if (origin == 0) {
            Row headerTitle = sheet.createRow(0);

            for (int i = 0; i < fields.length; i++) {
                int column = index++ % fields.length;
                // 设置宽
                sheet.setColumnWidth(column, fieldValue[i].length() * 2 * 256);
                Cell cell = headerTitle.createCell(column);
                cell.setCellValue(fieldValue[i]);
                cell.getCellStyle().setAlignment(HorizontalAlignment.CENTER);
            }
        }
        // Passing the same map to every batch keeps the styles shared, while null makes each batch
        // create new ones.
        if (cellStyleMap == null) {
            cellStyleMap = Maps.newHashMap();
        }
        for (T o : data) {
            // Each bean lands one row below origin, which then moves forward, so calls chained on
            // the returned value never overwrite a row.
            Row row = sheet.createRow(origin + 1);
            for (int j = 0; j < fields.length; j++) {
                try {
                    //声明一个单元格
                    Object value = propertyUtilsBean.getProperty(o, fields[j]);
                    if (checkTimeType(fields[j]) && value != null) {
                        value = DateUtil.getYYMMDDHHMMStrByDate(new Date(Long.parseLong(value.toString())));
                    }else if(checkMoneyType(fields[j]) && value != null){
                        //分转为元
                        value = String.format("%.2f", (Long.parseLong(value.toString())/100d));
                    }
                    // index starts at 0 on every call and grows by fields.length per row, so the
                    // column is still j.
                    createCell(sheet, row, index++ % fields.length, value, cellStyleMap);
                } catch (Exception e) {
                    throw new RuntimeException("export data error", e);
                }
            }
            origin++;
        }//end for
        // Returns the last row written, or origin unchanged when data is empty.
        return origin;
    }
}
