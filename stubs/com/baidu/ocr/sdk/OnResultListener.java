/*
 * Replacement for the Baidu OCR SDK (com.baidu.ocr.sdk), which is not served here.
 * Only what RecognizeService calls; see OCR.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/**
 * Answer of a recognition, given on the main thread.
 */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
