/*
 * Callback through which a ruler reports errors and passes a marking text to its host.
 */
package com.qualevio.protractor.ui.rule.library;

public interface RulerHandler {

    /**
     * 公布任何可能的错误
     */
    void error(RulerError error);

    void markText(String error_msg);

}
