/*
 * Plain holder for one backup entry: its full path, device name, backup name, list of backup types
 * and a personal backup file name.
 */
package com.lordavia.magicbox;

import java.util.List;

public class GetterBackupList {
	 private String fullPath;
	 private String deviceName;
	 private String backupName;
	 private List<String> backupTypes;
	 private String personalBackupFileName;
	 
	 /**
	  * Leaves every field null until the setters are called.
	  */
	 public GetterBackupList() {
		 
	 }
	 
	 public GetterBackupList(String fullPath, String deviceName, String backupName, List<String> backupTypes, String personalBackupFileName) {
		 this.fullPath = fullPath;
		 this.deviceName = deviceName;
		 this.backupName = backupName;
		 // Stores the caller's list reference itself, so later changes to that list show through
		 // getBackupTypes.
		 this.backupTypes = backupTypes;
		 this.personalBackupFileName = personalBackupFileName;
	 }
	 
	 public String getFullPath() {
		return fullPath;
	 }
	 
	 public String getDeviceName() {
		return deviceName;
	 }
	 
	 public String getBackupName() {
		return backupName;
	 }
	 
	 public List<String> getBackupTypes() {
		return backupTypes;
	 }
	 
	 public String getPersonalBackupFileName() {
		 return personalBackupFileName;
	 }
	 
	 public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	 }
	 
	 public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	 }
	 
	 public void setBackupName(String backupName) {
		this.backupName = backupName;
	 }
	 
	 public void setBackupTypes(List<String> backupTypes) {
		this.backupTypes = backupTypes;
	 }
	 
	 public void setPersonalBackupFileName(String personalBackupFileName) {
		 this.personalBackupFileName = personalBackupFileName;
	 }
	 
	 /**
	  * Returns only backupName, so wherever the object is turned into text just the backup name
	  * appears, or null if it was never set.
	  */
	 @Override
	  public String toString() {
	      return backupName;
	  }
}
