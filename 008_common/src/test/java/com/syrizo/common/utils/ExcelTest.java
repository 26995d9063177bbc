/*
 * Writes workbooks with the export helpers or with POI directly, then reads them back through
 * ExcelExporterUtils.read, ExcelUtil and POIUtil to pin down how each value type is rendered. The
 * tests cover both .xls (HSSF) and .xlsx (XSSF), formulas, gaps between rows, and input that is
 * not Excel.
 */
package com.syrizo.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrizo.common.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class ExcelTest {

    @TempDir
    Path dir;

    /**
     * Builds a row map from alternating key and value arguments; an odd count runs past the end of
     * the array.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    void exportedXlsxReadsBack() {
        Date at = new Date(1700000000000L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExporterUtils.exportToExcel(out, List.of(row("name", "张三", "age", 30, "pay", 12.5, "at", at)),
                new String[] {"name", "age", "pay", "at"}, new String[] {"姓名", "年龄", "金额", "时间"});
        List<Object[]> rows = ExcelExporterUtils.read(new ByteArrayInputStream(out.toByteArray()), 0);
        assertEquals(2, rows.size());
        assertArrayEquals(new Object[] {"姓名", "年龄", "金额", "时间"}, rows.get(0));
        // Text reads back as it was written, the integer 30 as "30", the double 12.5 as "12.50"
        // with two decimals, and the date cell as a Date.
        assertArrayEquals(new Object[] {"张三", "30", "12.50", at}, rows.get(1));
    }

    @Test
    void exportKeepsFractionsUnderALongTitle() {
        String title = "备注".repeat(20);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExcelExporterUtils.exportToExcel(out, List.of(row("f", 1.5f, "d", new BigDecimal("12.34"))),
                new String[] {"f", "d"}, new String[] {title, "金额"});
        List<Object[]> rows = ExcelExporterUtils.read(new ByteArrayInputStream(out.toByteArray()), 0);
        assertArrayEquals(new Object[] {title, "金额"}, rows.get(0));
        // The float 1.5 and the BigDecimal 12.34 both read back with two decimals, and the
        // forty-character title is unchanged.
        assertArrayEquals(new Object[] {"1.50", "12.34"}, rows.get(1));
    }

    @Test
    void readKeepsFractionsTextFormulasAndLongerRows() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Workbook wb = new HSSFWorkbook()) {
            Sheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("a");
            Row row = sheet.createRow(1);
            row.createCell(0).setCellValue(3.7);
            row.createCell(1).setCellFormula("1+2");
            row.createCell(2).setCellFormula("\"x\"&\"y\"");
            // evaluateAll stores each formula's result in the workbook before it is written.
            // Expected: 3.7 reads as "3.7", the numeric formula as "3.0", the text formula as
            // "xy", and each row keeps its own length of one or three cells.
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            wb.write(out);
        }
        List<Object[]> rows = ExcelExporterUtils.read(new ByteArrayInputStream(out.toByteArray()), 0);
        assertArrayEquals(new Object[] {"a"}, rows.get(0));
        assertArrayEquals(new Object[] {"3.7", "3.0", "xy"}, rows.get(1));
    }

    @Test
    void excelUtilWithEvaluatorReadsTextFormulasAndMissingRows() throws Exception {
        try (Workbook wb = new XSSFWorkbook()) {
            Row row = wb.createSheet().createRow(0);
            row.createCell(0).setCellFormula("1+2");
            row.createCell(1).setCellFormula("\"x\"&\"y\"");
            FormulaEvaluator evaluator = wb.getCreationHelper().createFormulaEvaluator();
            // With an evaluator, the numeric formula reads as "3.0" and the text formula as "xy".
            // A row that was never created gives null, not an empty list.
            assertEquals(List.of("3.0", "xy"), ExcelUtil.getRowDatas(wb.getSheetAt(0), 0, evaluator, null));
            assertNull(ExcelUtil.getRowDatas(wb.getSheetAt(0), 1, evaluator, null));
        }
    }

    @Test
    void batchFilledXlsReadsBackWithTimeAndMoneyRules() throws Exception {
        String[] fields = {"name", "createTime", "totalPay"};
        String[] titles = {"姓名", "创建", "金额"};
        long time = 1700000000000L;
        File file = dir.resolve("b.xls").toFile();
        try (Workbook wb = new HSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            Sheet sheet = wb.createSheet();
            int last = ExcelExporterUtils.batchFillSheet(sheet, List.of(row("name", "a", "createTime", time, "totalPay", 13107201L)),
                    fields, titles, null, 0);
            // batchFillSheet returns the last row it wrote. Starting at 0, it writes the title row
            // and data row 1; starting at 1, it adds row 2 without repeating the titles.
            assertEquals(1, last);
            assertEquals(2, ExcelExporterUtils.batchFillSheet(sheet, List.of(row("name", "b")), fields, titles, null, last));
            wb.write(os);
        }
        List<Object[]> rows = ExcelExporterUtils.read(file, 0);
        assertArrayEquals(titles, rows.get(0));
        // The long createTime is taken as milliseconds and formatted by DateUtil. totalPay
        // 13107201 reads as 131072.01, that is, divided by 100. Keys missing from the map read as
        // empty strings.
        assertArrayEquals(new Object[] {"a", DateUtil.getYYMMDDHHMMStrByDate(new Date(time)), "131072.01"}, rows.get(1));
        assertArrayEquals(new Object[] {"b", "", ""}, rows.get(2));
        // Bytes that are not a workbook must fail with a RuntimeException.
        assertThrows(RuntimeException.class, () -> ExcelExporterUtils.read(new ByteArrayInputStream("no excel".getBytes()), 0));
    }

    @Test
    void poiUtilReadsXlsAndXlsxUploads() throws Exception {
        for (Workbook wb : new Workbook[] {new HSSFWorkbook(), new XSSFWorkbook()}) {
            Sheet sheet = wb.createSheet();
            // fillSheet writes the titles in row 0 and data in rows 1 to 3, with row 2 blank; row
            // 5 is added by hand.
            ExcelExporterUtils.fillSheet(sheet, List.of("姓名", "年龄"),
                    List.of(new Object[] {"张 三", 30}, new Object[] {"", ""}, new Object[] {"李四", 7}), null);
            // Row 4 is missing, so the last data row comes after a gap.
            Row last = sheet.createRow(5);
            last.createCell(0).setCellValue("王五");
            last.createCell(1).setCellValue(9);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            wb.close();
            MockMultipartFile upload = new MockMultipartFile("f", out.toByteArray());

            POIUtil poi = new POIUtil(upload, new String[] {"姓名", "年龄"});
            assertTrue(poi.getIsValidate());
            // Each body entry is the row's values plus its row index. Spaces inside text are
            // removed and numbers come back as Double. The blank row 2 and the missing row 4 are
            // skipped, which leaves indices 1, 3 and 5.
            assertEquals(List.of(List.of("张三", 30.0, 1), List.of("李四", 7.0, 3), List.of("王五", 9.0, 5)), poi.getBodyData());
            // The title row must match the expected titles in order, so the swapped names fail
            // validation.
            assertFalse(new POIUtil(upload, new String[] {"年龄", "姓名"}).getIsValidate());
        }
        // An upload that is not Excel makes the constructor throw BusinessException.
        assertThrows(BusinessException.class, () -> new POIUtil(new MockMultipartFile("f", "x".getBytes()), new String[] {"a"}));
    }
}
