/*
 * Wraps the OCR SDK's general basic recognition of an image file behind one callback, so both
 * outcomes reach the caller as text.
 */
package com.qualevio.protractor.ui;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * Text recognition through the OCR SDK.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * General basic recognition of the image file. The listener gets the SDK's JSON
     * ({"words_result":[{"words":..}]}), or the error message when recognition fails.
     */
    public static void recGeneralBasic(Context ctx, String filePath, final ServiceListener listener) {
        OCR.getInstance(ctx).recognizeGeneralBasic(new File(filePath), new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                // Success and failure both go to the same onResult, so a caller has to tell the
                // JSON result from an error message by its content.
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                listener.onResult(error.getMessage());
            }
        });
    }
}
