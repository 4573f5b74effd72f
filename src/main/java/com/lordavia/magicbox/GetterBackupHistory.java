/*
 * Holds the record of one backup run: its date and time as strings, the SD card name, and counts
 * of total, uploaded and failed files, each with a getter and setter.
 */
package com.lordavia.magicbox;

public class GetterBackupHistory {
	private String backupDate;
	private String backupTime;
	private String sdCardName;
	private int totalFileCount;
	private int uploadedFileCount;
	private int failedFileCount;
	/**
	 * Not set by the constructor; it stays 0 until setId is called.
	 */
	private int id;
	
	/**
	 * The counts are stored exactly as given; nothing here checks that uploaded plus failed equals
	 * total.
	 */
	public GetterBackupHistory(String backupDate, String backupTime, String sdCardName, int totalFileCount,
			int uploadedFileCount, int failedFileCount) {
		this.backupDate = backupDate;
		this.backupTime = backupTime;
		this.sdCardName = sdCardName;
		this.totalFileCount = totalFileCount;
		this.uploadedFileCount = uploadedFileCount;
		this.failedFileCount = failedFileCount;
	}
	
	public int getId() {
		return id;
	}

	public String getBackupDate() {
		return backupDate;
	}

	public String getBackupTime() {
		return backupTime;
	}
	
	public String getSdCardName() {
		return sdCardName;
	}
	
	public int getTotalFileCount() {
		return totalFileCount;
	}
	
	public int getUploadedFileCount() {
		return uploadedFileCount;
	}
	
	public int getFailedFileCount() {
		return failedFileCount;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setBackupDate(String backupDate) {
		this.backupDate = backupDate;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}
	
	public void setSdCardName(String sdCardName) {
		this.sdCardName = sdCardName;
	}
	
	public void setTotalFileCount(int totalFileCount) {
		this.totalFileCount = totalFileCount;
	}
	
	public void setUploadedFileCount(int uploadedFileCount) {
		this.uploadedFileCount = uploadedFileCount;
	}
	
	public void setFailedFileCount(int failedFileCount) {
		this.failedFileCount = failedFileCount;
	}
	
}
