package com.elnolor.ecosphere.ui.bean;

/**
 * One row of assets/languageCode.json: the shown name and the server language code.
 */
public class LanguageModel {

    private String name;
    private String language;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
