package top.bravelix.app.iplay.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class PathUtil {
    private PathUtil() {
    }

    /**
     * The whole stream as UTF-8 text; a null stream gives "". The stream is left open.
     */
    public static String getContent(InputStream input) throws IOException {
        if (input == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /**
     * A byte count as text, e.g. "1536" gives "1.5 KB"; text that is not a number is returned as is.
     */
    public static String formatSize(String bytes) {
        long size;
        try {
            size = Long.parseLong(bytes.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return bytes;
        }
        if (size < 1024) return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
    }
}
