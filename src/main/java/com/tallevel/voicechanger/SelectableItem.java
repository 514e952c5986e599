/*
 * Holds a named, labelled item's selection state together with a level and a counter; new items
 * start unselected, disabled, at level 0 with counter 0.
 */
package com.tallevel.voicechanger;

public class SelectableItem {
    protected String name;
    protected String label;
    protected boolean selected;
    protected int level;
    protected int counter;
    /**
     * Independent of selected; nothing here ties the two together.
     */
    protected boolean enabled;

    public SelectableItem(String name, String label) {
        this.name = name;
        this.label = label;
        this.selected = false;
        this.level = 0;
        this.counter = 0;
        this.enabled = false;
    }

    public String getName() {
        return this.name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void resetCounter() {
        this.counter = 0;
    }

    public int getCounter() {
        return this.counter;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Selecting also restarts level and counter at zero, while deselect leaves both as they are.
     */
    public void select() {
        this.selected = true;
        setLevel(0);
        resetCounter();
    }

    public void deselect() {
        this.selected = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
