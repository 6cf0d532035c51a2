/*
 * Loads a key=value text resource into a Hashtable and answers lookups from it. The constructor
 * reads the whole resource as UTF-8 and parses it once; lookup() returns the stored value, or the
 * key itself when the key is missing or loading failed. A null path, or any exception during the
 * read or the parse, leaves the table null, so every lookup then echoes its key.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertiesLoader {

    private Hashtable entries = null;

    /**
     * 构造方法
     * @param path String 属性文件路径
     */
    public PropertiesLoader(String path) {
        if (null != path) {
            loadResource(path);
        }
    }

    /**
     * 载入资源
     * @param path String
     */
    private void loadResource(String path) {
        InputStream is = null;
        try {
            is = (new Object()).getClass().getResourceAsStream(path);
            // available() may report 0, so a 10240-byte buffer is used instead; reads go on until
            // the buffer is full or the stream ends, leaving zero bytes at the end.
            int size = is.available();
            if (size == 0) {
                size = 10240;
            }
            byte[] bytes = new byte[size];
            // Empty loop body: each read fills from offset n, and the loop ends when size bytes
            // are in or read returns 0 or -1.
            for (int n = 0, r; n < size && (r = is.read(bytes, n, size - n)) > 0; n += r) {
            }
            // Zero bytes left at the buffer's end fall into the last line, where trim() removes
            // them because it strips every character up to U+0020.
            entries = parseProperties(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            // This also catches a missing resource: getResourceAsStream then returns null and the
            // available() call throws.
            System.out.println("Exception");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 查找属性值，也就是将读取到的属性文件的内容根据键去查哈希表，找到了则
     * 返回相应的值，找不到的话就返回键本身
     * @param name String 属性名
     * @return String 属性值
     */
    public final String lookup(String name) {
        String result = null;
        if (entries != null) {
            result = (String) entries.get(name);
            if (result != null) {
                return result;
            }
        }
        // Unknown keys come back unchanged, so callers always get a non-null string for a non-null
        // name.
        return name;
    }

    /**
     *
     * @param strs String 字符串
     * @return Hashtable 解析后的哈希表
     * @throws Exception
     */
    private static Hashtable parseProperties(String strs) throws Exception {
        Hashtable hashtable = new Hashtable();
        int i = 0;
        String str = null;
        try {
            int j;
            // Lines are split on '\n' only, and trim() also removes a trailing '\r'.
            while ((j = strs.indexOf("\n", i)) > -1) {
                str = strs.substring(i, j).trim();
                i = j + 1;
                // Blank lines, lines whose first character is '#' and lines without '=' are
                // skipped. The split is at the first '=', so "a=b=c" maps "a" to "b=c", and a
                // repeated key keeps its last value.
                if (str.length() != 0 && str.charAt(0) != '#') {
                    int k = str.indexOf("=");
                    if (k != -1) {
                        hashtable.put(str.substring(0, k).trim(), str.substring(k + 1).trim());
                    }
                }
            }
            // The text after the last newline is handled the same way, so a final line without a
            // newline is still read.
            str = strs.substring(i).trim();
            if (str.length() > 0 && str.charAt(0) != '#') {
                int l = str.indexOf("=");
                if (l > -1) {
                    hashtable.put(str.substring(0, l).trim(), str.substring(l + 1).trim());
                }
            }
            return hashtable;
        } catch (Exception exception) {
            throw new Exception(new StringBuffer().append(exception.toString()).append("\n")
                    .append(str).toString());
        }
    }
}
