package com.media.player.music;

/**
 * One row of the folders screen: the entry's name, its type ("folder" or "file") and its size
 * text (empty for folders).
 */
public class FileInfo {

	private String fileName, fileType, fileSize;

	/**
	 * Values are stored as given, with no check for null or empty.
	 */
	public FileInfo(String fileName, String fileType, String fileSize) {
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFileSize() {
		return fileSize;
	}
}
