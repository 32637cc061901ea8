package com.jalribex.limicampus.view.model;

/**
 * One row of the college, major and grade pickers. fistletter is the index letter ("A"-"Z" or
 * "#") the side bar jumps to.
 */
public class SideChooseItem {
    String id;
    String name;
    String fistletter;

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

    public String getFistletter() {
        return fistletter;
    }

    public void setFistletter(String fistletter) {
        this.fistletter = fistletter;
    }
}
