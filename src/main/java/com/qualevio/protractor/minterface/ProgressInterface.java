/*
 * One-method callback that hands an int value to its implementer.
 */
package com.qualevio.protractor.minterface;

public interface ProgressInterface {
    void setValue(int value);
}
