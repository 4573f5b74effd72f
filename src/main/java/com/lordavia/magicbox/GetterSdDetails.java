/*
 * Describes one storage volume: its full path, display name, and total and free size as longs. It
 * implements Serializable, so instances can go through Java serialization.
 */
package com.lordavia.magicbox;

import java.io.Serializable;

public class GetterSdDetails implements Serializable {
	String sdFullPath;
	String name;
	long sdSize;
	long sdFree;
	
	public GetterSdDetails(String sdFullPath, String name, long sdSize, long sdFree) {
		this.sdFullPath = sdFullPath;
		this.name = name;
		this.sdSize = sdSize;
		this.sdFree = sdFree;
	}
	
	public String getSdFullPath() {
		return this.sdFullPath;
	}
	
	public String getName() {
		return this.name;
	}
	
	public long getSdSize() {
		return this.sdSize;
	}
	
	public long getSdFree() {
		return this.sdFree;
	}
	
	public void setSdFullPath(String sdFullPath) {
		this.sdFullPath = sdFullPath;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setSdSize(long sdSize) {
		this.sdSize = sdSize;
	}
	
	public void setSdFree(long sdFree) {
		this.sdFree = sdFree;
	}
	
	/**
	 * Calls toString on name, so a null name throws NullPointerException instead of printing null.
	 */
	@Override
	public String toString() {
		return this.name.toString();
	}
}
