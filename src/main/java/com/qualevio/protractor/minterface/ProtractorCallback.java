package com.qualevio.protractor.minterface;

/**
 * Delivers a measured angle and a distance ratio to the caller.
 */
public interface ProtractorCallback {
    /**
     * @param angle 测量结果
     * @param len1  距离比例1
     */
    void result(float angle, double len1);
}
