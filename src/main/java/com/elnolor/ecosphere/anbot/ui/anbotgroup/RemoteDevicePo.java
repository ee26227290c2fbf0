package com.elnolor.ecosphere.anbot.ui.anbotgroup;

/**
 * An IR remote device record: URL-encoded name, indexes, group id, type and pid (ObjectUtile joins them).
 */
public class RemoteDevicePo {
	private String name;
	private int index;
	private int GID;
	private int mIndex;
	private int type;
	private int pid;

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}

	public int getGID() {
		return GID;
	}

	public int getmIndex() {
		return mIndex;
	}

	public int getType() {
		return type;
	}

	public int getPid() {
		return pid;
	}
}
