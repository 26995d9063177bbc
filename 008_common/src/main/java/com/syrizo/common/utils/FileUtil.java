/*
 * Static helpers over java.io that create and delete paths, and read a whole file or stream into a
 * String using the JVM default or a named charset. Others write text or bytes by overwriting or
 * appending, serialize a single object, write GZIP-compressed files, and split file names into
 * extension and parent path. Every writer first creates the parent directories found by getPath,
 * so its path must contain File.separator. Exceptions are rethrown unchanged to the caller, and
 * each method closes the stream it opened in a finally block.
 */
package com.syrizo.common.utils;

import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

public class FileUtil {

    /**
     * mkdir.
     * 
     * @param filePath
     *            路径
     * @return true
     * @throws Exception 异常
     */
    public static boolean mkdir(String filePath) throws Exception {
        // The true result only means nothing was thrown; File.mkdir's own result is discarded, and
        // it creates a single directory level.
        try {
            File file = new File(filePath);
            file.mkdir();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * delete.
     * 
     * @param filePath
     *            路径
     * @return true
     * @throws Exception 异常
     */
    public static boolean delete(String filePath) throws Exception {
        // The true result only means nothing was thrown; File.delete's outcome is discarded, and
        // it does not remove a non-empty directory.
        try {
            File file = new File(filePath);
            file.delete();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * read the file, 使用系统默认编码
     * 
     * @param file
     *            文件
     * @return 文件内容
     * @throws Exception 异常
     */
    public static String read(String file) throws Exception {
        // file.encoding names the JVM's default charset.
        return read(file, System.getProperty("file.encoding"));
    }

    /**
     * 读取流中的文件内容.
     * 
     * @param in
     *            流
     * @return 内容
     * @throws Exception 异常
     */
    public static String read(InputStream in) throws Exception {
        return read(in, System.getProperty("file.encoding"));
    }

    /**
     * 读取流中的文件内容.
     * 
     * @param in
     *            流
     * @param encoding
     *            编码
     * @return 内容
     * @throws Exception 异常
     */
    public static String read(InputStream in, String encoding) throws Exception {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(in, encoding));
            String line = null;
            // readLine strips line terminators and the lines are joined with no separator, so
            // "a\nb" reads as "ab".
            while((line = br.readLine())!=null){
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (br != null) {
                    // Closing the reader also closes the caller's stream.
                    br.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * read a file，指定编码
     * 
     * @param file
     *            文件
     * @param encoding
     *            编码
     * @return 文件内容
     * @throws Exception 异常
     */
    public static String read(String file, String encoding) throws Exception {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] cont = new byte[1024];
            int conlen = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the file in 1024-byte chunks until read returns -1. Unlike the stream
            // variant, line breaks are kept.
            while ((conlen = in.read(cont)) >= 0) {
                baos.write(cont, 0, conlen);
            }
            // A null encoding falls back to the platform default charset; an unknown charset name
            // throws UnsupportedEncodingException.
            if (encoding != null) {
                return new String(baos.toByteArray(), encoding);
            } else {
                return new String(baos.toByteArray());
            }

        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * write content into file.in append
     * 
     * @param filePath
     *            路径
     * @return true if succeed
     * @throws Exception 异常
     */
    public static boolean write(String filePath, String content, boolean append) throws Exception {
        // getBytes encodes with the platform default charset, whatever charset was used to read
        // the file.
        return write(filePath, content.getBytes(), append);
    }

    /**
     * write content into file.
     * 
     * @param filePath
     *            路径
     * @return true if succeed
     * @throws Exception 异常
     */
    public static boolean write(String filePath, String content) throws Exception {
        return write(filePath, content.getBytes(), false);
    }

    /**
     * write bytes into file.
     * 
     * @param filePath
     *            路径
     * @return true if succeed
     * @throws Exception 异常
     */
    public static boolean write(String filePath, byte[] bytes) throws Exception {
        return write(filePath, bytes, false);
    }

    /**
     * write bytes into file.
     * 
     * @param filePath
     *            路径
     * @param append
     *            是否追加写入
     * @return true if succeed
     * @throws Exception 异常
     */
    public static boolean write(String filePath, byte[] bytes, boolean append) throws Exception {
        FileOutputStream fos = null;
        try {
            // getPath cuts at the last File.separator, so a bare file name makes substring throw
            // StringIndexOutOfBoundsException. mkdirs creates every missing parent directory.
            File file = new File(getPath(filePath));
            if (!file.exists()) {
                file.mkdirs();
            }
            // With append false the file is truncated first; with true the bytes go after the
            // existing content.
            fos = new FileOutputStream(filePath, append);
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if(fos!=null){
                    fos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 读取一个对象.
     * 
     * @param file
     *            路径
     * @return 读取的对象
     * @throws Exception 异常
     */
    public static Object readObject(String file) throws Exception {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // Only the first object in the file is read; ClassNotFoundException propagates when
            // its class is not on the classpath.
            return ois.readObject();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 把一个对象进序列化到一个文件.
     * 
     * @param filePath
     *            路径
     * @param object
     *            对象
     * @return true if succeed
     * @throws Exception 异常
     */
    public static boolean writeObject(String filePath, Object object) throws Exception {
        ObjectOutputStream oos = null;
        try {
            File file = new File(getPath(filePath));
            if (!file.exists()) {
                file.mkdirs();
            }
            // Overwrites the file with a stream header and exactly one serialized object, matching
            // what readObject expects.
            oos = new ObjectOutputStream(new FileOutputStream(filePath));
            oos.writeObject(object);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    public static boolean writeGZIPFile(String filePath, String content) throws Exception {
        return writeGZIPFile(filePath, content.getBytes());
    }

    public static boolean writeGZIPFile(String filePath, byte[] bytes) throws Exception {
        GZIPOutputStream fos = null;
        try {
            File file = new File(getPath(filePath));
            if (!file.exists()) {
                file.mkdirs();
            }
            // Not appending: the file is replaced by one GZIP member holding all the bytes.
            fos = new GZIPOutputStream(new FileOutputStream(filePath));
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if(fos!=null){
                    // Closing writes the GZIP trailer, so the file becomes a complete archive only
                    // after this close.
                    fos.close();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * 取得文件扩展名.
     * 
     * @param file
     *            文件
     * @return 扩展名
     */
    public static String getExtension(String file) {
        String extName = "";
        int idx = file.lastIndexOf(".");
        // The check idx > 0 means a name that begins with its only dot, such as ".profile", has no
        // extension; "a.tar.gz" gives "gz", and "a." gives "".
        if (idx > 0) {
            extName = new String(file.substring(idx + 1));
        }
        return extName.trim();
    }

    /**
     * 返回小写扩展名.
     * 
     * @param file
     *            文件
     * @return 扩展名
     */
    public static String getFormatedExtension(String file) {
        return getExtension(file).toLowerCase();
    }

    /**
     * 取文件路径.
     * 
     * @param filePath
     *            路径
     * @return 路径
     */
    private static String getPath(String filePath) {
        // Returns everything before the last separator, so "/tmp/x/f.txt" gives "/tmp/x"; the
        // writers then create that directory.
        return filePath.substring(0, filePath.lastIndexOf(File.separator));
    }

    /**
     * 读取字节.
     * 
     * @param in
     *            输入流
     * @return 字节数组
     * @throws Exception 异常
     */
    public static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream baos = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            baos = new ByteArrayOutputStream();
            // Stops when read returns 0 or -1. The caller's stream is not closed here.
            while ((len = in.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    public static String getLowercaseExt(String file) {
        // Gives the same result as getFormatedExtension, because getExt matches getExtension.
        return getExt(file).toLowerCase();
    }

    public static String getExt(String file) {
        String ext = "";
        int idx = file.lastIndexOf(".");
        if (idx > 0) {
            ext = new String(file.substring(idx + 1)).trim();
        }
        return ext;
    }

    public static String getFilePath(String filePath) {
        String path = "";
        int idx = filePath.lastIndexOf(File.separator);
        // Unlike getPath, a name with no separator and a path whose only separator is at index 0
        // both give "" instead of throwing.
        if (idx > 0) {
            path = new String(filePath.substring(0, idx)).trim();
        }
        return path;
    }

    public static boolean exists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static void main(String[] args) throws Exception {
        String file = "/Users/demo/Desktop/xmind/look_new.txt";
        FileReader reader = new FileReader(file);
        BufferedReader br = new BufferedReader(reader);

        String str = null;
        Map<String, Map<String, Integer>> minCache = Maps.newHashMap();
        // Each line is split on commas, and lines are grouped by the first two characters of the
        // first field. A line is skipped when its second field is empty or contains "-".
        while ((str = br.readLine()) != null) {
            String[] arr = str.split(",");
            String min = arr[0].substring(0, 2);
            if (arr[1].contains("-") || StringUtils.isEmpty(arr[1])){
                continue;
            }
            // The second field is scaled by 1000 and truncated, so "1.2345" adds 1234 to the
            // group's running total.
            Integer time = (int)(Double.parseDouble(arr[1])*1000);
            if (minCache.containsKey(min)) {
                Map<String, Integer> sub = minCache.get(min);
                Integer old = minCache.get(min).get("time") + time;
                int count = minCache.get(min).get("count") + 1;
                sub.put("time", old);
                sub.put("count", count);
                minCache.put(min, sub);
            }else{
                Map<String, Integer> sub = Maps.newHashMap();
                sub.put("time", time);
                sub.put("count", 1);
                minCache.put(min, sub);
            }

        }
        String f = "/Users/demo/Desktop/xmind/houly_time.csv";
        for (String key : minCache.keySet()){
            Map<String, Integer> sub = minCache.get(key);
            int count = sub.get("count");
            int t = sub.get("time");
            // The average uses integer division: a total of 2501 over 2 lines writes 1250. HashMap
            // order decides the order of output lines.
            String line = key+","+t/count+"\n";
            // Appends, so running this again adds a new set of lines after the earlier ones.
            FileUtil.write(f, line, true);
        }

        br.close();
        reader.close();
    }


}
