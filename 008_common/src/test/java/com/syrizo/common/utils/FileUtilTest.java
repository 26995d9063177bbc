/*
 * Round-trips text, serialized objects and gzip data through FileUtil in a temporary directory and
 * checks how extensions are parsed. It also checks that I/O failures reach the caller as
 * FileNotFoundException.
 */
package com.syrizo.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

    @TempDir
    Path dir;

    @Test
    void writesAndReadsBackTextObjectsAndGzip() throws Exception {
        String text = dir.resolve("new" + File.separator + "a.txt").toString();
        // The parent folder new does not exist yet, so write must create it. The flag false
        // overwrites the file and true appends to it.
        assertTrue(FileUtil.write(text, "line1\n", false));
        assertTrue(FileUtil.write(text, "line2".getBytes("UTF-8"), true));
        assertEquals("line1\nline2", FileUtil.read(text, "UTF-8"));
        assertTrue(FileUtil.write(text, "only"));
        // The two-argument write replaces the content, and a null charset still reads the ASCII
        // text back.
        assertEquals("only", FileUtil.read(text, null));

        String obj = dir.resolve("o.bin").toString();
        List<String> list = new ArrayList<>(List.of("x", "y"));
        assertTrue(FileUtil.writeObject(obj, list));
        assertEquals(list, FileUtil.readObject(obj));

        String gz = dir.resolve("z.gz").toString();
        assertTrue(FileUtil.writeGZIPFile(gz, "gzipped"));
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz))) {
            assertEquals("gzipped", new String(FileUtil.readBytes(in), "UTF-8"));
        }
        // Only the last extension counts, and it is lower-cased. A name whose only dot comes first
        // has no extension.
        assertEquals("gz", FileUtil.getFormatedExtension("A.TAR.GZ"));
        assertEquals("", FileUtil.getExtension(".bashrc"));
    }

    @Test
    void failuresSurfaceTheRealErrorNotANullPointer() {
        String missing = dir.resolve("missing.txt").toString();
        assertThrows(FileNotFoundException.class, () -> FileUtil.read(missing, "UTF-8"));
        assertThrows(FileNotFoundException.class, () -> FileUtil.readObject(missing));
        String isDir = dir.toString() + File.separator;
        // A path ending in the separator names the directory itself, so opening it for writing
        // fails.
        assertThrows(FileNotFoundException.class, () -> FileUtil.writeObject(isDir, "x"));
    }
}
