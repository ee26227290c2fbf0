/*
 * Translates a consumable type name into a second identifier and leaves unknown names unchanged.
 */
package com.elnolor.ecosphere.tool.bigdata.utils;

public enum ConsumablesTypeAdapter {
    // 边刷
    SideBrush("SideBrush", "SIDE_BRUSH"),
    // 滚刷
    Brush("Brush", "ROLLING_BUSH"),
    // 尘盒滤网
    DustCaseHeap("DustCaseHeap", "HEPA");

    private final String type;
    private final String value;

    ConsumablesTypeAdapter(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear scan over all constants: "Brush" gives "ROLLING_BUSH", while "Other" or null is
     * returned as given.
     */
    public static String getValue(String type) {
        for (ConsumablesTypeAdapter typeAdapter : ConsumablesTypeAdapter.values()) {
            if (typeAdapter.getType().equals(type)) {
                return typeAdapter.getValue();
            }
        }
        return type;
    }
}
