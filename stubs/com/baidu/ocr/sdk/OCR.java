/*
 * Replacement for the Baidu OCR SDK (com.baidu.ocr.sdk), which is not served here.
 * Only what RecognizeService calls. Instead of the online service it hands the image to the
 * local Tesseract program (`tesseract IMAGE stdout -l chi_sim+eng`; Debian packages tesseract-ocr
 * and tesseract-ocr-chi-sim) and answers in the service's JSON shape.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OCR {
    private static OCR instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored, and recognition needs no access token first, unlike the Baidu SDK,
     * where initAccessToken must succeed before any recognition call.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * Recognises the printed text of the image on a background thread. The listener is called on
     * the main thread with {"words_result_num":n,"words_result":[{"words":line},...]}, one entry
     * per non-empty line, or with an OCRError when the file or the program fails.
     */
    public void recognizeGeneralBasic(final File image, final OnResultListener<GeneralResult> listener) {
        new Thread() {
            @Override
            public void run() {
                String json = null;
                String error = null;
                try {
                    json = recognize(image);
                } catch (IOException | InterruptedException | JSONException e) {
                    error = e.getMessage();
                }
                final String result = json;
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResult(new GeneralResult(result));
                        } else {
                            listener.onError(new OCRError(message));
                        }
                    }
                });
            }
        }.start();
    }

    private static String recognize(File image) throws IOException, InterruptedException, JSONException {
        if (!image.isFile()) {
            throw new IOException("image not found: " + image);
        }
        Process process = new ProcessBuilder("tesseract", image.getAbsolutePath(), "stdout",
                "-l", "chi_sim+eng").start();
        String out = readAll(process.getInputStream());
        String err = readAll(process.getErrorStream());
        if (process.waitFor() != 0) {
            throw new IOException("tesseract failed: " + err.trim());
        }
        JSONArray words = new JSONArray();
        for (String line : out.split("\n")) {
            line = line.replace("\f", "").trim();
            if (line.length() > 0) {
                words.put(new JSONObject().put("words", line));
            }
        }
        return new JSONObject().put("words_result_num", words.length())
                .put("words_result", words).toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
