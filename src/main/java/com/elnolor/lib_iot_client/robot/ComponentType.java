/*
 * Lists the component kinds, each paired with the string name used to match it.
 */
package com.elnolor.lib_iot_client.robot;

public enum ComponentType {
    SIDEBRUSH("SideBrush"),
    DUSTCASEHEAP("DustCaseHeap"),
    BRUSH("Brush"),
    AIRFILTER("AirFilter"),
    ION_STERILIZE("IonSterilize")
    ;
    private final String value;

    ComponentType(String _value) {
        this.value = _value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant whose string matches exactly and case-sensitively, or null for an
     * unknown or null input.
     */
    public static ComponentType getEnum(String v){
        for(ComponentType t : values()){
            if(t.getValue().equals(v)){
                return t;
            }
        }
        return null;
    }


}
