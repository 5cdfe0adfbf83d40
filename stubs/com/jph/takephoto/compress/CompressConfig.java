// Stand-in for TakePhoto's CompressConfig: the size and pixel limits a picked photo is compressed to.
package com.jph.takephoto.compress;

/**
 * The limits a picked photo is brought down to: at most {@code maxSize} bytes and at most
 * {@code maxPixel} pixels on its longer side. A limit of 0 or less means no limit.
 */
public class CompressConfig {

    private final int maxSize;
    private final int maxPixel;

    private CompressConfig(int maxSize, int maxPixel) {
        this.maxSize = maxSize;
        this.maxPixel = maxPixel;
    }

    /** Largest file size in bytes; 0 or less means no limit. */
    public int getMaxSize() {
        return maxSize;
    }

    /** Largest length in pixels of the longer side; 0 or less means no limit. */
    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {

        private int maxSize;
        private int maxPixel;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            this.maxPixel = maxPixel;
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig(maxSize, maxPixel);
        }
    }
}
