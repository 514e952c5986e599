/*
 * Holds one navigation drawer entry as resource ids plus display flags, which DrawerAdapter reads
 * when binding a row; the setters return the item itself so they can be chained.
 */
package com.tallevel.voicechanger;

public class DrawerItem {

    protected int titleRes;
    /**
     * Boxed so that null can mean no subtitle; DrawerAdapter then hides the subtitle view.
     */
    protected Integer subtitleRes;
    protected int iconRes;
    protected boolean separator;
    protected boolean visible;
    protected boolean newBadge;

    /**
     * Shorthand for an item with no subtitle and no separator.
     */
    public DrawerItem(int titleRes, int iconRes) {
        this(titleRes, iconRes, false);
    }

    public DrawerItem(int titleRes, int iconRes, boolean separator) {
        this(titleRes, null, iconRes, separator);
    }

    /**
     * Every constructor ends here, so new items start visible and without the new badge.
     */
    public DrawerItem(int titleRes, Integer subtitleRes, int iconRes, boolean separator) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.iconRes = iconRes;
        this.separator = separator;
        this.visible = true;
        this.newBadge = false;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public DrawerItem setSubtitleRes(Integer subtitle) {
        this.subtitleRes = subtitle;
        return this;
    }

    public Integer getSubtitleRes() {
        return subtitleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public DrawerItem setSeparator(boolean separator) {
        this.separator =  separator;
        return this;
    }

    public boolean hasSeparator() {
        return separator;
    }

    public DrawerItem setVisible(boolean visible) {
        this.visible =  visible;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public DrawerItem setNewBadge(boolean newBadge) {
        this.newBadge =  newBadge;
        return this;
    }

    public boolean isNewBadge() {
        return newBadge;
    }
}
