/*
 * Callback type accepted by AnbotJniUtil.getAnbotArchives, with one method per archive record and
 * one to mark loading finished.
 */
package com.elnolor.ecosphere.anbot.jniutil;

public interface AnbotArchicesImp {

	  public abstract void addAnbotArchice(int id, String name, String desc);
	  

	  public abstract void finishLoadData();
}
