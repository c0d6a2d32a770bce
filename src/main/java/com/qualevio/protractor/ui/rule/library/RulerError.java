/*
 * Pairs an error code with a readable message: the three known codes each get a fixed text, and
 * any other code leaves errorMsg null.
 */
package com.qualevio.protractor.ui.rule.library;

public class RulerError {
    public final static int ERROR_AUTHOR = 0;
    public final static int ERROR_OVER = 1;
    public final static int ERROR_NEGATIVE = 2;//负数
    String errorMsg;
    int code;

    public RulerError(int code) {
        this.code = code;
        switch (code) {
            case ERROR_AUTHOR:
                errorMsg = "参数不正确";
                break;
            case ERROR_OVER:
                errorMsg = "数值越界";
                break;
            case ERROR_NEGATIVE:
                errorMsg = "为负数";
                break;
            // Unknown codes keep the code but leave errorMsg null.
            default:
                break;
        }
    }
}
