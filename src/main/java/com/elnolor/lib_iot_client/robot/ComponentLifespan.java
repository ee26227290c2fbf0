/*
 * Holds one component's type alongside its total and remaining lifespan counts.
 */
package com.elnolor.lib_iot_client.robot;

public class ComponentLifespan {
    public ComponentType type;
    public int total;
    public int left;
}
