/*
 * Mutable holder for one letter group of the country list: its display name, sort letters and
 * CountryModel entries. getmChild and setmChild hand the list over by reference, without copying.
 */
package com.elnolor.ecosphere.ui.bean;

import java.util.List;

/**
 * A letter group of the country list with its countries.
 */
public class SortModel {

    private String name;
    private String sortLetters;
    private List<CountryModel> mChild;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public List<CountryModel> getmChild() {
        return mChild;
    }

    public void setmChild(List<CountryModel> mChild) {
        this.mChild = mChild;
    }
}
