/*
 * Reads a whole UTF-8 text file into one string with its line breaks dropped, and returns null if
 * opening or reading fails. readSdFile performs the same read under another name.
 */
package com.lansalix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    /**
     * 读取 dir 目录下的 name 文件，各行去掉换行后拼接；读取失败返回 null
     */
    public static String readFileFromSDCard(String dir, String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(dir, name)), "UTF-8"))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each terminator, so a file holding "a\nb\n" yields "ab", and an
                // empty file yields "" rather than null.
                text.append(line);
            }
            return text.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readSdFile(String dir, String name) {
        return readFileFromSDCard(dir, name);
    }
}
