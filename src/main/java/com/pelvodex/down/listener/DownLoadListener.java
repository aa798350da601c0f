/*
 * Callbacks through which the downloader reports queueing, cancellation, errors, progress, start,
 * first download, MD5 checks and hijacked requests. Because they run on a download thread,
 * implementations must move any UI work to the main thread themselves.
 */
package com.pelvodex.down.listener;

import com.pelvodex.down.bean.Task;
import com.pelvodex.down.util.Downloader;

/**
 * 下载界面回调，在下载线程上调用
 */
public interface DownLoadListener {

	/** 任务已加入下载队列 */
	void onDownQueueOffer(Task task);

	/** 任务已取消；仍在队列中时 downloader 为 null */
	void onDownCanceled(Downloader downloader, Task task);

	/** 下载出错，number 为已重试次数，errorType 见 DownBean.getErrorType() */
	void onDownError(Downloader downloader, int number, int errorType);

	/** 进度：速度（字节/秒）、已下载字节、文件总字节 */
	void onDownProgressChange(Downloader downloader, int downloadSpeed, int downSize, int fileSize);

	void onDownStart(Downloader downloader);

	/** 本地无记录，第一次下载 */
	void onAppDownFirst(Downloader downloader);

	void onVerifyMd5(Downloader downloader);

	void onVerifyMd5Success(Downloader downloader);

	void onVerifyMd5Fail(Downloader downloader);

	void onRequestHijacked(Downloader downloader);

	void onHijackedIsGood(Downloader downloader);
}
