/*
 * Serializable base type whose public fields carry an error code and an error description.
 */
package com.elnolor.ecosphere.anbot.model;

import java.io.Serializable;

public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String errordesc;
	public String errorcode;
}
