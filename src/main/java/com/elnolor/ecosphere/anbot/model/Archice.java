/*
 * Holds one archive entry, with status starting at UNDOWNLOAD. getType works out the media kind
 * from the name's extension. compareTo orders entries by the time string in reverse, so a sorted
 * list starts with the latest entry.
 */
package com.elnolor.ecosphere.anbot.model;

/**
 * One archived photo or video of the robot: its id, url (name), time "yyyyMMddHHmmss" and download state.
 * Sorted newest first; the type follows the url's extension.
 */
public class Archice implements Comparable<Archice> {

	public enum Status {
		UNDOWNLOAD, DOWNLOADING, DOWNLOADED, DOWNLOADFAILED
	}

	public enum Type {
		PHOTO, VIDEO
	}

	private int id;
	private String name;
	private String time;
	private Status status = Status.UNDOWNLOAD;
	private String filePath;
	private boolean showData;
	private int percent;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isShowData() {
		return showData;
	}

	public void setShowData(boolean showData) {
		this.showData = showData;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public Type getType() {
		// A null name becomes "" and so counts as PHOTO, and lowercasing makes "CLIP.MP4" a VIDEO.
		String n = name == null ? "" : name.toLowerCase();
		return n.endsWith(".mp4") || n.endsWith(".avi") || n.endsWith(".3gp") ? Type.VIDEO : Type.PHOTO;
	}

	@Override
	public int compareTo(Archice another) {
		String a = time == null ? "" : time;
		String b = another.time == null ? "" : another.time;
		// The operands are swapped, so a later fixed-width time string sorts first. A null time
		// counts as "", which sorts after every non-empty time.
		return b.compareTo(a);
	}
}
