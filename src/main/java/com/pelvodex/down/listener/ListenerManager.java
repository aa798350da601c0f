/*
 * Relays download events to at most one DownLoadListener and one DownStatisticsListener. Each
 * forwarding method reads the current listener once and calls it, if set, on the calling thread.
 * Nothing is queued or replayed, so events fired before a listener is set are lost.
 */
package com.pelvodex.down.listener;

import com.pelvodex.down.bean.Task;
import com.pelvodex.down.util.Downloader;

/**
 * 把下载事件转给最后设置的下载监听与统计监听；未设置时忽略
 */
public class ListenerManager {

	/**
	 * Both fields are volatile, so a listener set on one thread is seen by the download threads
	 * that fire events.
	 */
	private volatile DownLoadListener listener;
	private volatile DownStatisticsListener statListener;

	/**
	 * Replaces any earlier listener. Passing null turns these events off.
	 */
	public void setListener(DownLoadListener listener) {
		this.listener = listener;
	}

	public void setDownStatisticsListener(DownStatisticsListener statListener) {
		this.statListener = statListener;
	}

	public void onDownQueueOffer(Task task) {
		// Read into a local once, so a listener cleared between the null check and the call cannot
		// cause a NullPointerException.
		DownLoadListener l = listener;
		if (l != null) {
			l.onDownQueueOffer(task);
		}
	}

	public void onDownCanceled(Downloader downloader, Task task) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onDownCanceled(downloader, task);
		}
	}

	public void onDownError(Downloader downloader, int number, int errorType) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onDownError(downloader, number, errorType);
		}
	}

	public void onDownProgressChange(Downloader downloader, int downloadSpeed, int downSize, int fileSize) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onDownProgressChange(downloader, downloadSpeed, downSize, fileSize);
		}
	}

	public void onDownStart(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onDownStart(downloader);
		}
	}

	public void onAppDownFirst(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onAppDownFirst(downloader);
		}
	}

	public void onVerifyMd5(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onVerifyMd5(downloader);
		}
	}

	public void onVerifyMd5Success(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onVerifyMd5Success(downloader);
		}
	}

	public void onVerifyMd5Fail(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onVerifyMd5Fail(downloader);
		}
	}

	public void onRequestHijacked(Downloader downloader) {
		DownLoadListener l = listener;
		if (l != null) {
			l.onRequestHijacked(downloader);
		}
	}

	/**
	 * Statistics events go to the second listener, independently of the first, so either can be
	 * set alone.
	 */
	public void onRequestSourceStation(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestSourceStation(downloader);
		}
	}

	public void onRequestIpDown(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestIpDown(downloader);
		}
	}

	public void onRequestDownStart(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestDownStart(downloader);
		}
	}

	public void onRequestStandbyDownStart(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestStandbyDownStart(downloader);
		}
	}

	public void onRequestContinueDownStart(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestContinueDownStart(downloader);
		}
	}

	public void onRequestDownError(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestDownError(downloader);
		}
	}

	public void onRequestStandbyDownError(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestStandbyDownError(downloader);
		}
	}

	public void onRequestContinueDownError(Downloader downloader) {
		DownStatisticsListener s = statListener;
		if (s != null) {
			s.onRequestContinueDownError(downloader);
		}
	}
}
