/*
 * The four manual move directions: top, bottom, left, right.
 */
package com.elnolor.ecosphere.dg726.helper;

/**
 * 方向控制类型
 */

public enum ControllerType {
    TOP, BOTTOM, LEFT, RIGHT;

}
