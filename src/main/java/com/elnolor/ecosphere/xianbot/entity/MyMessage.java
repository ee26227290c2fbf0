/*
 * A serializable wrapper around a list, ds, of MessageDetail entries. Each entry holds a guid, a
 * name, content text, an int active status and a creation date kept as a string.
 */
package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;
import java.util.List;

public class MyMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null until setDs is called. getDs returns the same list reference with no copy.
	 */
	private List<MessageDetail> ds;

	public void setDs(List<MessageDetail> ds) {
		this.ds = ds;
	}

	public List<MessageDetail> getDs() {
		return this.ds;
	}

	public class MessageDetail implements Serializable {
		private String Guid;
		private String MessagelName;
		private String MessageContent;
		/**
		 * An int, so it reads 0 when never set.
		 */
		private int ActiveStatus;
		/**
		 * Kept as a String, so no date parsing or format check happens here.
		 */
		private String CreateDate;

		public String getGuid() {
			return Guid;
		}

		public void setGuid(String guid) {
			this.Guid = guid;
		}

		public String getMessagelName() {
			return MessagelName;
		}

		public void setMessagelName(String messagelName) {
			this.MessagelName = messagelName;
		}

		public String getMessageContent() {
			return MessageContent;
		}

		public void setMessageContent(String messageContent) {
			this.MessageContent = messageContent;
		}

		public int getActiveStatus() {
			return ActiveStatus;
		}

		public void setActiveStatus(int activeStatus) {
			this.ActiveStatus = activeStatus;
		}

		public String getCreateDate() {
			return CreateDate;
		}

		public void setCreateDate(String createDate) {
			this.CreateDate = createDate;
		}

	}
}
