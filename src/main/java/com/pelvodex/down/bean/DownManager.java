/*
 * Holds the bookkeeping for one download: an id, an error count, the previous and current byte
 * positions, a download count and the FileDownloadThread that does the work. The constructor sets
 * both positions and the download count to zero. Callers then read and update every field through
 * plain getters and setters. The class makes no checks between fields and does no locking.
 */
package com.pelvodex.down.bean;

import com.pelvodex.down.util.FileDownloadThread;

/**
 * 下载管理类
 */
public class DownManager {
	private int errorNumber;// 错误次数
	private long oldPosition; //上一次下载完成的位置,用来计算在此时间段内表面下载速度
	private long curPosition; //当前下载的位置
	private int id;
	private FileDownloadThread downThread; // 下载线程的实例
	private int downTimes; // 下载次数

	/**
	 * Starts with both positions at 0, so until a setter runs, the difference between the current
	 * and previous position is 0.
	 */
	public DownManager(int id, int errorNumber, FileDownloadThread downThread) {
		oldPosition = 0;
		curPosition = 0;
		downTimes = 0;

		this.id = id;
		this.errorNumber = errorNumber;
		this.downThread = downThread;
	}
	public int getErrorNumber() {
		return errorNumber;
	}
	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}
	public long getOldPosition() {
		return oldPosition;
	}
	public void setOldPosition(long oldPosition) {
		this.oldPosition = oldPosition;
	}
	public long getCurPosition() {
		return curPosition;
	}
	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}
	public int getDownTimes() {
		return downTimes;
	}
	public void setDownTimes(int downTimes) {
		this.downTimes = downTimes;
	}
	public int getId() {
		return id;
	}
	public FileDownloadThread getDownThread() {
		return downThread;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDownThread(FileDownloadThread downThread) {
		this.downThread = downThread;
	}
}
