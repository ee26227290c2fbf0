/*
 * A schedule entry holding an id, an event type and a time as private strings, with no accessors.
 */
package com.elnolor.ecosphere.manager.device.info;

public class CleanSchedule extends BaseSchedule {
	private String id;
	private String eventType;
	private String time;
}
