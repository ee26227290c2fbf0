/*
 * Empty base type for schedules; CleanSchedule extends it and adds all the fields.
 */
package com.elnolor.ecosphere.manager.device.info;

public class BaseSchedule {
}
