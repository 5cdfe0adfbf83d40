// Stand-in for TakePhoto's TResult: the outcome of one pick, holding the picked image.
package com.jph.takephoto.model;

public class TResult {

    private final TImage image;

    /** @param image the picked image, or null when the pick failed before a file was had */
    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
