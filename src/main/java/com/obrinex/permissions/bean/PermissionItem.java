/*
 * Holds the icon resource, title and description shown for one permission row; equality and hash
 * both combine all three fields, so a set keeps only one item for permissions that map to
 * identical text, such as storage read and write.
 */
package com.obrinex.permissions.bean;

public class PermissionItem {
	private int resId;// 图片
	private String title;// 标题
	private String descript;// 描述
	public PermissionItem(int resId, String title, String descript) {
		this.resId = resId;
		this.title = title;
		this.descript = descript;
	}
	public int getResId() {
		return resId;
	}
	public String getTitle() {
		return title;
	}
	public String getDescript() {
		return descript;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	@Override
	public boolean equals(Object obj) {
		PermissionItem item = (PermissionItem) obj;
		return this.resId == item.resId && this.title.equals(item.title) && this.descript.equals(item.descript);
	}
	@Override
	public int hashCode() {
		return this.resId +this.title.hashCode() + this.descript.hashCode();
	}
}
