/*
 * Replacement for the Baidu OCR SDK (com.baidu.ocr.sdk), which is not served here.
 * Only what RecognizeService calls; see com.baidu.ocr.sdk.OCR.
 */
package com.baidu.ocr.sdk.model;

/**
 * Result of a general recognition as the service's JSON text.
 */
public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
