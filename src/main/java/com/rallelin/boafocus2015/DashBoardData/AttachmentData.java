package com.rallelin.boafocus2015.DashBoardData;

/**
 * One file of the conference's attachments and the state of its download.
 */
public class AttachmentData {

	private String attachmentId, name, desc, path, fileName, type;
	private int progress, isDownloaded;
	private boolean isDownloading;

	public AttachmentData(String attachmentId, String name, String desc, String path,
			String fileName, String type, int progress, int isDownloaded) {
		this.attachmentId = attachmentId;
		this.name = name;
		this.desc = desc;
		this.path = path;
		this.fileName = fileName;
		this.type = type;
		this.progress = progress;
		this.isDownloaded = isDownloaded;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getIsDownloaded() {
		return isDownloaded;
	}

	public void setIsDownloaded(int isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public boolean getIsDownloading() {
		return isDownloading;
	}

	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
}
