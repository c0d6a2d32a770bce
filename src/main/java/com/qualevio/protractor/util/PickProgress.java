/*
 * Standalone command-line program that concatenates the text of every non-empty file under a fixed
 * directory tree into one output file. main recreates the output, loopRead walks the tree
 * depth-first into one buffer, readFileToString strips blank and comment lines from each file, and
 * write stores the result in one go. Any read or write error is printed and the run continues.
 */
package com.qualevio.protractor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

public class PickProgress {


    private static final String PROGRESS_PATH = "E:\\示例公司开发的PDF转换功能\\android\\ui\\src\\main\\java";

    private static final String OUT_PUT_PATH = "E:\\ym.txt";

    public static void main(String[] args) throws Exception {
        File dir = new File(PROGRESS_PATH);
        File outPutFile = new File(OUT_PUT_PATH);
        // The output is replaced on every run, never appended to.
        if (outPutFile.exists()) {
            outPutFile.delete();
        }
        outPutFile.createNewFile();
        BufferedWriter out = new BufferedWriter(new FileWriter(outPutFile));
        StringBuffer stringBuffer = new StringBuffer();
        loopRead(dir, stringBuffer);
        write(stringBuffer.toString(), out);

    }

    /**
     * The root may be a single file or a directory. listFiles returns null for a path that is not
     * a readable directory, so that path adds nothing.
     */
    private static void loopRead(File dir, StringBuffer stringBuffer) {
        if (dir.isFile()) {
            if (dir.length() != 0) {
                stringBuffer.append(readFileToString(dir));
            }
        } else {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        loopRead(file, stringBuffer);
                    } else {
                        if (file.length() != 0) {
                            stringBuffer.append(readFileToString(file));
                        }
                    }
                }
            }
        }
        // Printed once per directory visited, subdirectories included, not just once at the end.
        System.out.print("--------转换完成-----------dir:" + dir);
    }

    /**
     * 读取文件内容
     *
     * @param file 文件
     * @return 去掉空行和注释后的文件内容，读取异常时返回已读取的部分
     */
    private static String readFileToString(File file) {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String text = null;
            // 逐行读取文件内容，跳过空行和注释行
            while ((text = reader.readLine()) != null) {
                String trimmed = text.trim();
                if (trimmed.length() != 0) {
                    // Any line whose trimmed form starts with / or * is dropped whole.
                    if (trimmed.startsWith("/") || trimmed.startsWith("*")) {
                        continue;
                    }

                    // Keeps only the text before the first "//", taken from the trimmed line. For
                    // example, "  a = 1; // x" becomes "a = 1; ". Lines without "//" keep their
                    // original indentation.
                    if (trimmed.contains("//")) {
                        text = trimmed.split("//")[0];
                    }

                    result.append(text);
                    result.append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }

    /**
     * The writer is closed in finally, so it cannot be reused after one call.
     */
    private static void write(String str, Writer out) {
        try {
            out.write(str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // 关闭流，释放和 Writer 相关的任何资源
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
