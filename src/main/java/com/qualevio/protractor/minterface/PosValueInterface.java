/*
 * One-method callback through which an int is pushed to implementers.
 */
package com.qualevio.protractor.minterface;

/**
 * 位置picker和值picker接口回调
 */
public interface PosValueInterface {

    void setValue(int value);
}
