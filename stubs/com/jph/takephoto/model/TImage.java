// Stand-in for TakePhoto's TImage: one picked photo, known by the path of its compressed file.
package com.jph.takephoto.model;

public class TImage {

    private final String compressPath;

    /**
     * @param compressPath the file that meets the compress limits; this is the picked file itself
     *                     when it already met them or when no limits were set
     */
    public TImage(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
