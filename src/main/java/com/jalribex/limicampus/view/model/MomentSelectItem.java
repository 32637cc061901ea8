package com.jalribex.limicampus.view.model;

/**
 * One option of the filter drawer. tag tells the section it belongs to; id is what the moment
 * list request sends for it.
 */
public class MomentSelectItem {
    public enum TYPE {
        COLLEGE,
        MAJOR,
        GRADE,
        GENDER,
        SKILL
    }

    TYPE tag;
    String id;
    String name;
    boolean focused = false;

    public TYPE getTag() {
        return tag;
    }

    public void setTag(TYPE tag) {
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
