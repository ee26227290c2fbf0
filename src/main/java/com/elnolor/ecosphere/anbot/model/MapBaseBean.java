package com.elnolor.ecosphere.anbot.model;

/**
 * One area of the robot's map set: its id and the name the user gave it.
 */
public class MapBaseBean {
	public String id;
	public String name;

	public MapBaseBean(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
