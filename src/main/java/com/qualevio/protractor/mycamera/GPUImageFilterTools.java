/*
 * Maps the four filter choices to GPUImage filter objects, keeps a list of names and icons for a
 * picker, and wraps a created filter so a slider percentage can tune it. A caller picks a
 * FilterType from a FilterList, builds the filter with createFilterForType, then wraps it in a
 * FilterAdjuster to learn whether a slider applies.
 */
package com.qualevio.protractor.mycamera;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * The picture filters the protractor screens offer.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NORMAL, SOBEL_EDGE_DETECTION, SKETCH, GRAYSCALE
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            // NORMAL lands here: the base GPUImageFilter draws the image unchanged.
            default:
                return new GPUImageFilter();
        }
    }

    public static class FilterList {
        public List<String> names = new ArrayList<>();
        public List<FilterType> filters = new ArrayList<>();
        public List<Integer> imgId = new ArrayList<>();

        /**
         * The three lists are appended together, so index i in each describes the same entry; they
         * stay aligned only while entries are added through this method.
         */
        public void addFilter(String name, int img, FilterType filter) {
            names.add(name);
            imgId.add(img);
            filters.add(filter);
        }
    }

    /**
     * Sets a filter's value from a percentage; of the four, only the edge filter has one (its
     * line size).
     */
    public static class FilterAdjuster {
        private final GPUImageSobelEdgeDetectionFilter sobel;

        public FilterAdjuster(GPUImageFilter filter) {
            // Any filter other than the edge filter leaves sobel null, so canAdjust is false and
            // adjust does nothing.
            sobel = filter instanceof GPUImageSobelEdgeDetectionFilter ? (GPUImageSobelEdgeDetectionFilter) filter : null;
        }

        public boolean canAdjust() {
            return sobel != null;
        }

        public void adjust(int percent) {
            if (sobel != null) {
                // Maps 0..100 onto a line size of 0..5; 50 percent gives 2.5.
                sobel.setLineSize(percent * 5f / 100);
            }
        }
    }
}
