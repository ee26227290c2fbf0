/*
 * Serializable holder for a user agreement URL plus an error code and description, all kept as
 * strings.
 */
package com.elnolor.ecosphere.anbot.model;

import java.io.Serializable;

public class UserProtoolBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String UserAgreementURL;

	public String errorcode;
	public String errordesc;

}
