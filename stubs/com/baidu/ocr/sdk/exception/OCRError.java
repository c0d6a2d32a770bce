/*
 * Replacement for the Baidu OCR SDK (com.baidu.ocr.sdk), which is not served here.
 * Only what RecognizeService calls; see com.baidu.ocr.sdk.OCR.
 */
package com.baidu.ocr.sdk.exception;

/**
 * Why a recognition failed; the text is in getMessage().
 */
public class OCRError extends Exception {
    /**
     * Only a message is kept. There is no error code, unlike the Baidu SDK's OCRError, which also
     * offers getErrorCode().
     */
    public OCRError(String message) {
        super(message);
    }
}
