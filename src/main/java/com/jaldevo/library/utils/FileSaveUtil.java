/*
 * Keeps a single append-only text log in an app-private folder. writeFile adds one timestamped
 * line and readFile returns the whole file. Both methods are static synchronized and share the
 * class lock, so within this process a read cannot overlap a write.
 */
package com.jaldevo.library.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * H5 日志（base.log）写入应用私有目录下的日志文件，LogActivity 查看
 */
public class FileSaveUtil {

    public static File getLogFile(Context context) {
        // The path is the files folder, then "log", then "log.txt". The "log" folder may not exist
        // yet; writeFile creates it.
        return new File(new File(context.getFilesDir(), "log"), "log.txt");
    }

    /**
     * 在日志文件末尾追加一行：时间 + 内容
     */
    public static synchronized void writeFile(Context context, String text) {
        File file = getLogFile(context);
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // This pattern gives a 19-character timestamp. The line written is that timestamp, a
        // space, the text and a newline.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        // Opening with append true adds to the end of the file. An IOException is only printed, so
        // the line is lost and the caller is not told.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出整个日志，没有日志时返回空串
     */
    public static synchronized String readFile(Context context) {
        File file = getLogFile(context);
        if (!file.exists()) {
            return "";
        }
        try {
            // Reads the whole file into memory at once, so memory use grows with the log's size.
            // Any read failure returns "".
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
