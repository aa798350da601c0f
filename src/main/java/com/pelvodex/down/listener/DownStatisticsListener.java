/*
 * Reports, for each kind of download address (source station, IP, normal, standby, continued),
 * when a request starts or fails. Only the Downloader is passed, so any details come from it.
 */
package com.pelvodex.down.listener;

import com.pelvodex.down.util.Downloader;

/**
 * 下载统计回调：各类下载地址的请求开始、出错与切换，在下载线程上调用
 */
public interface DownStatisticsListener {

	void onRequestSourceStation(Downloader downloader);

	void onRequestIpDown(Downloader downloader);

	void onRequestDownStart(Downloader downloader);

	void onRequestStandbyDownStart(Downloader downloader);

	void onRequestContinueDownStart(Downloader downloader);

	void onRequestDownError(Downloader downloader);

	void onRequestStandbyDownError(Downloader downloader);

	void onRequestContinueDownError(Downloader downloader);
}
