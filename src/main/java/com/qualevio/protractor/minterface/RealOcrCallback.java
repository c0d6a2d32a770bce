/*
 * One-method callback that passes its implementer a single path string.
 */
package com.qualevio.protractor.minterface;

public interface RealOcrCallback {
    /**
     * 返回识别结果
     */
    void ocrPath(String path);
}
