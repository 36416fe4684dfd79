package fax.app.Utils;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

/**
 * Helpers around GPUImage filters.
 */
public class GPUImageFilterTools {

    /**
     * Sets the strength of one filter in a chain from a control such as a seek bar. For the
     * contrast filter the value is the contrast itself (1.0 leaves the image as it is).
     */
    public static class FilterAdjuster {

        private final GPUImageContrastFilter mContrastFilter;

        public FilterAdjuster(GPUImageContrastFilter filter) {
            mContrastFilter = filter;
        }

        /**
         * The value reaches setContrast unchanged, so the caller chooses the range of the control.
         */
        public void adjust(float value) {
            mContrastFilter.setContrast(value);
        }
    }
}
