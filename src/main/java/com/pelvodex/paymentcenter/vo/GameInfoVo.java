/*
 * Describes one downloadable app in a list: its metadata, install state, download progress
 * numbers, the DownBean for its download, and the ProgressBar and TextView that show that
 * progress. Views are stored alongside data, so an instance ties the data to particular widgets,
 * which callers update through these getters. toString joins the package name, app name and ID.
 */
package com.pelvodex.paymentcenter.vo;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.down.bean.DownBean;

/**
 * 软件基类
 * 
*/
public class GameInfoVo {
	// 软件图标url
	private String appIconUrl;
	// 软件名
	private String appName;
	// 软件大小
	private String appSize;
	// 下载次数
	private int downCounter;
	// 软件介绍
	private String appIntroduction;
	// 服务器下载路径
	private String appUrl;
	// 包名
	private String softPack;
	// 安装状态
	private int installState;
	// 软件ID
	private int softID;
	// 进度条
	private ProgressBar progressBar;
	// 进度条上的下载提示框
	private TextView tvDownTip;
	// 下载状态监听的下标
	private int position;
	// 下载的数据大小
	private int downSize;
	// 文件总大小
	private int fileSize;
	// 下载状态
	private int downStatus;
	//下载文件消息
	private DownBean downBean;

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * appSize is free text for display, unlike the int fileSize and downSize that hold progress
	 * numbers.
	 */
	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public int getDownCounter() {
		return downCounter;
	}

	public void setDownCounter(int downCounter) {
		this.downCounter = downCounter;
	}

	public String getAppIntroduction() {
		return appIntroduction;
	}

	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getSoftPack() {
		return softPack;
	}

	public void setSoftPack(String softPack) {
		this.softPack = softPack;
	}

	public int getInstallState() {
		return installState;
	}

	public void setInstallState(int installState) {
		this.installState = installState;
	}

	public int getSoftID() {
		return softID;
	}

	public void setSoftID(int softID) {
		this.softID = softID;
	}

	/**
	 * Joins softPack, appName and softID with commas. With softPack "a.b", appName "Demo" and
	 * softID 7 it returns "a.b,Demo,7"; an unset string prints as null.
	 */
	@Override
	public String toString() {
		return softPack + "," + appName + "," + softID;
	}

	/**
	 * Holds a reference to a live Android widget. Android views may only be changed on the UI
	 * thread, so code that uses this reference must run there.
	 */
	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public TextView getTvDownTip() {
		return tvDownTip;
	}

	public void setTvDownTip(TextView tvDownTip) {
		this.tvDownTip = tvDownTip;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Both sizes are ints, so values above Integer.MAX_VALUE cannot be stored in them.
	 */
	public int getDownSize() {
		return downSize;
	}

	public void setDownSize(int downSize) {
		this.downSize = downSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDownStatus() {
		return downStatus;
	}

	public void setDownStatus(int downStatus) {
		this.downStatus = downStatus;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}

	

}
