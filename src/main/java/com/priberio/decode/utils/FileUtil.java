/*
 * Creates a directory chain and a file inside it when they are absent, and reports any failure as
 * an IOException.
 */
package com.priberio.decode.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 在 dir 目录下创建文件 name，目录不存在时先创建目录；文件已存在时直接返回
     */
    public static File createFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        // An existing directory is reused, and if mkdirs fails the error is raised here rather
        // than left to surface later during file creation.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can not create dir " + dir);
        }
        File file = new File(folder, name);
        // An existing file is returned untouched, not truncated.
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("can not create file " + file.getPath());
        }
        return file;
    }
}
