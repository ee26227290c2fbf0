/*
 * Callback contract with a single no-argument Back method for implementers.
 */
package com.elnolor.ecosphere.anbot.et.song.face;

public interface IBack {
	public void Back();
}
