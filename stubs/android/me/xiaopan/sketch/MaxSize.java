// Stand-in for the me.xiaopan sketch library, which no registry serves: only the members this app calls.
package me.xiaopan.sketch;

/**
 * The largest size an image is decoded at.
 */
public class MaxSize {
    private final int width;
    private final int height;

    public MaxSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
