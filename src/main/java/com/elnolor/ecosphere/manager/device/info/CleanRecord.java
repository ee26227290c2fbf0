/*
 * Empty class with no fields or methods.
 */
package com.elnolor.ecosphere.manager.device.info;

public class CleanRecord {
}
