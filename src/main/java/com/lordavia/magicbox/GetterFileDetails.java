/*
 * Carries one file's details: name, size and modification time, plus two separate groups of status
 * fields. The upload group holds status, error code and upload date, and the update group holds
 * status, error code and last-update date. Each constructor fills only a subset, and fields it
 * leaves out keep the Java defaults of 0 or null. The fields are package-private, so other classes
 * in this package can read them without the getters.
 */
package com.lordavia.magicbox;

public class GetterFileDetails {
	int id;
	String fileName;
	long fileSize;
	long dateModified;
	int uploadStatus;
	int updateStatus;
	int uploadErrorCode;
	int updateErrorCode;
	String uploadDate;
	String lastUpdateDate;
	/**
	 * No constructor takes this; it is set only through setRowCount.
	 */
	int rowCount;
	
	/**
	 * Leaves every field at 0 or null.
	 */
	public GetterFileDetails() {
		
	}
	
	/**
	 * The two five-argument upload constructors differ only in the last argument: String fills uploadDate, int fills
	 * uploadErrorCode.
	 */
	public GetterFileDetails(String fileName, long fileSize, long dateModified, int uploadStatus, String uploadDate) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dateModified = dateModified;
		this.uploadStatus = uploadStatus;
		this.uploadDate = uploadDate;
	}
	
	public GetterFileDetails(String fileName, long fileSize, long dateModified, int uploadStatus, int errorCode) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dateModified = dateModified;
		this.uploadStatus = uploadStatus;
		this.uploadErrorCode = errorCode;
	}
	
	/**
	 * The upload date is stored in uploadDate, so getLastUpdateDate still returns null
	 * after this constructor.
	 */
	public GetterFileDetails(int id, String fileName, long fileSize, long dateModified, int uploadStatus,
			int errorCode, String uploadDate) {
		this.id = id;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dateModified = dateModified;
		this.uploadStatus = uploadStatus;
		this.uploadErrorCode = errorCode;
		this.uploadDate = uploadDate;
	}
	
	/**
	 * Same as the seven-argument constructor except that uploadDate stays null.
	 */
	public GetterFileDetails(int id, String fileName, long fileSize, long dateModified, int uploadStatus, int errorCode) {
		this.id = id;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dateModified = dateModified;
		this.uploadStatus = uploadStatus;
		this.uploadErrorCode = errorCode;
	}
	
	/**
	 * Fills the update group, leaving the upload fields at 0 or null. Overloads are chosen by the
	 * last argument's type: ending in (int, String) selects this one, while ending in (int, int)
	 * selects the upload error-code constructor above.
	 */
	public GetterFileDetails(int id, String fileName, long fileSize, long dateModified, int updateStatus, String lastUpdateDate) {
		this.id = id;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.dateModified = dateModified;
		this.updateStatus = updateStatus;
		this.lastUpdateDate = lastUpdateDate;
	}
	
	/**
	 * Takes no size, so fileSize stays 0; the error code goes to updateErrorCode, not
	 * uploadErrorCode.
	 */
	public GetterFileDetails(int id, String fileName, long dateModified, int updateStatus, int errorCode) {
		this.id = id;
		this.fileName = fileName;
		this.dateModified = dateModified;
		this.updateStatus = updateStatus;
		this.updateErrorCode = errorCode;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public long getFileSize() {
		return this.fileSize;
	}
	
	public long getDateModified() {
		return this.dateModified;
	}
	
	public int getUploadStatus() {
		return this.uploadStatus;
	}
	
	public int getUploadErrorCode() {
		return this.uploadErrorCode;
	}
	
	public String getUploadDate() {
		return this.uploadDate;
	}
	
	public int getUpdateStatus() {
		return this.updateStatus;
	}
	
	public int getUpdateErrorCode() {
		return this.updateErrorCode;
	}
	
	public String getLastUpdateDate() {
		return this.lastUpdateDate;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}
	
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	
	public void setUploadErrorCode(int errorCode) {
		this.uploadErrorCode = errorCode;
	}
	
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	
	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}
	
	public void setUpdateErrorCode(int errorCode) {
		this.updateErrorCode = errorCode;
	}
	
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	
}
