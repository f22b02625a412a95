package com.solvorix.claw.base.utils;

import java.io.File;

/**
 * Delegates to the utilcode library's FileUtils; the fully qualified name avoids clashing with
 * this class.
 */
public class FileUtils {

    /**
     * 删除目录下的所有文件（保留目录本身）
     */
    public static boolean deleteFilesInDir(File dir) {
        return com.blankj.utilcode.util.FileUtils.deleteFilesInDir(dir);
    }
}
