/*
 * One-method callback that receives a single string from its caller.
 */
package com.qualevio.protractor.minterface;

public interface OCRCallback {
    /**
     * 返回识别结果
     */
    void ocrString(String str);
}
