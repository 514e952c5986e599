package com.tallevel.voicechanger;

/**
 * A voice effect: its name (a string resource, which also identifies it), its image and the
 * colour its image is tinted with, -1 for none.
 */
public class Effect {
    protected int nameResId;
    protected int imageResId;
    protected int filterColor;

    public Effect(int nameResId, int imageResId, int filterColor) {
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.filterColor = filterColor;
    }

    public Effect(int nameResId, int imageResId) {
        this(nameResId, imageResId, -1);
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getFilterColor() {
        return filterColor;
    }
}
