/*
 * Reads, writes and deletes one file, named by a FileIODriver, inside Context.getFilesDir(). write
 * replaces any existing content with the UTF-8 bytes of the driver's content, and read decodes the
 * whole file as UTF-8; neither method throws IOException to the caller.
 */
package com.renreria.crash.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 读写应用 files 目录下的文件
 */
public class FileIOUtils {

    private static final FileIOUtils instance = new FileIOUtils();

    public static FileIOUtils getInstance() {
        return instance;
    }

    private static File file(Context context, FileIODriver driver) {
        return new File(context.getFilesDir(), driver.getFileName());
    }

    public void write(Context context, FileIODriver driver) {
        try {
            // Null content throws NullPointerException here rather than IOException, so the catch
            // does not handle it.
            Files.write(file(context, driver).toPath(), driver.getFileContent().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件不存在时为 null
     */
    public String read(Context context, FileIODriver driver) {
        try {
            return new String(Files.readAllBytes(file(context, driver).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read error, not only a missing file, yields null.
            return null;
        }
    }

    public void delete(Context context, FileIODriver driver) {
        // The boolean result is ignored, so deleting a file that does not exist is a silent no-op.
        file(context, driver).delete();
    }
}
