// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch;

import me.xiaopan.sketch.display.ImageDisplayer;

/**
 * How a SketchImageView shows its images.
 */
public class DisplayOptions {
    private ImageDisplayer imageDisplayer;

    public DisplayOptions setImageDisplayer(ImageDisplayer imageDisplayer) {
        this.imageDisplayer = imageDisplayer;
        return this;
    }

    public ImageDisplayer getImageDisplayer() {
        return imageDisplayer;
    }
}
