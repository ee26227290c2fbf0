/*
 * The four directional keys of the controller pad: up, down, left, right.
 */
package com.elnolor.ecosphere.dn720.helper;

/**
 * 控制键上下左右
 */
public enum ControllerType {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
