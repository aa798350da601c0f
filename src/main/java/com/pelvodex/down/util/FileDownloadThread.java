/*
 * Downloads one byte range, or the whole file, of a DownBean over HTTP into a shared local file,
 * as a Runnable driven by a Downloader and its WorkThread. run opens a GET connection and asks the
 * WorkThread to classify the final URL after redirects. It then checks the reported length and the
 * Downloader's URL filter, and copies the body through a RandomAccessFile starting at
 * writePosition. Progress goes to downloadSize at once, and through saveLoadSize to
 * downPositonDB.resetThreadData and downloadSize_true every 21st read and at the end. The volatile
 * isCancle and finished flags let other threads stop the copy or observe it.
 */
package com.pelvodex.down.util;

import com.pelvodex.down.bean.DownBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileDownloadThread implements Runnable {
	
	private Downloader downloader = null;
	
	private Downloader.WorkThread workThread = null;
	
	private DownBean downBean = null;
	/** 写入本地文件大小 */
	private long downloadSize_true;
	/** mark是否已经下载完毕 */
	private volatile boolean finished = false;
	/** 已下载大小 */
	private long downloadSize = 0;

	/**
	 * Single-element array counting bytes read since the last flush to downPositonDB;
	 * getSaveLoadSize and setSaveLoadSize let callers read or replace it.
	 */
	private long[] saveLoadSize = new long[1];
	/** 读取次数计数，用于定期调用 resetThreadData */
	private long runTimes = 0;

	/**
	 * 缓存大小
	 */
	private static final int BUFFER_SIZE = 1024 * 20;
	/** 是否取消下载 */
	private volatile boolean isCancle = false;
	/** 线程 id */
	private int thread_id = 0;
	
	/**
	 * Only its accessors read or change it; run never touches it.
	 */
	private volatile boolean finishedWord = false;
	/** 是否使用 Range 分段请求 */
	private boolean isMultiThread = false;
	/** 整个下载是否被劫持 */
	private boolean isHijacked = false;
	/** 下载最初链接地址 */
	private String beforeJumpLink = null;
	/** 下载最后跳转链接地址 */
	private String afterJumpLink = null;
	
	
	/**
	 * Address of url's host, filled only after a 200 or 206 response; it stays null before then or
	 * if the lookup fails.
	 */
	private String ip = null;

	/**
	 * lPostion becomes both startPosition and curPosition, and hPostion becomes endPosition; start
	 * is kept separately as the file offset where writing begins.
	 */
	public FileDownloadThread(Downloader downloader, Downloader.WorkThread workThread,
			DownBean downBean, boolean isMultiThread, int id, URL url,
			File file, long lPostion, long hPostion, long start) {
		this.downloader = downloader;
		this.workThread = workThread;
		this.downBean = downBean;
		this.thread_id = id;
		this.url = url;
		this.file = file;
		this.startPosition = lPostion;// 起始
		this.curPosition = lPostion;// 当前
		this.endPosition = hPostion;// 终点
		this.writePosition = start;// 写记录开始
		this.isMultiThread=isMultiThread;
	}

	private URL url;
	/** 多线程同时复制文件,file指向本地文件 */
	private File file;
	/** mark起始位置 */
	private long startPosition;
	/** mark当前开始位置 */
	private long curPosition;
	/** mark最终结束位置 */
	private long endPosition;
	/** mark写入本地开始位置 */
	private long writePosition;

	@Override
	public void run() {

		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		byte[] buf = new byte[BUFFER_SIZE];
		HttpURLConnection con = null;
		try {
			/** 初始化下载链接地址 */
			beforeJumpLink = url.toString();
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(7 * 1000);
			con.setReadTimeout(7 * 1000);
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Referer", url.toString());
			con.setRequestProperty("Charset", "UTF-8");
			// The Range header is only sent in multi-thread mode and is inclusive, so start 0 and
			// end 1023 give "bytes=0-1023", which asks for 1024 bytes.
			if (isMultiThread) {
				con.setRequestProperty("Range", "bytes="
					+ startPosition + "-" + endPosition);
			}
			con.setAllowUserInteraction(true);
			
			// getResponseCode sends the request, and HttpURLConnection follows redirects by
			// default, so con.getURL() afterwards can differ from url.
			int ResponseCode = con.getResponseCode();
			
			logMessage(thread_id + "下载地址 "
					+ con.getURL().toString()
					+ "  返回的状态码: " + ResponseCode);
			/** 更新跳转链接地址 */
			afterJumpLink = con.getURL().toString();
			/** 重定向请求下载地址 */
			int urlType = workThread.getDownURLType(afterJumpLink);
			// An unknown URL type after redirects counts as hijacking. The thread only carries on
			// when the WorkThread's number has reached the Downloader's retry limit and
			// chckGoodCache accepts the DownBean. Otherwise it returns before writing anything,
			// and finally still closes the connection and sets finished.
			if (urlType == Downloader.DOWN_TYPE_UNKNOWN) {
				logMessage(thread_id + "被劫持 → 下载地址 "
						+ con.getURL().toString()
						+ "  返回的状态码: " + ResponseCode);
				if (workThread.getNumber() >= downloader.getMaxRetriesNum()
						&& workThread.chckGoodCache(downBean)) {
					logMessage(thread_id + " 善意缓存，下载继续");
				} else {
					isHijacked = true;
					logMessage(thread_id + "下载被劫持，停止下载");
					return;
				}
			}
			// Any other status skips the copy and run ends without error, with only finished set
			// in finally.
			if (ResponseCode == HttpURLConnection.HTTP_OK || ResponseCode == HttpURLConnection.HTTP_PARTIAL) {
				Map<String, List<String>> map = con
						.getHeaderFields();
				for (Iterator<Map.Entry<String, List<String>>> it = map.entrySet()
						.iterator(); it.hasNext();) {
					Map.Entry<String, List<String>> entry = it.next();
					String key = entry.getKey();
					List<String> value = entry.getValue();
					logMessage(thread_id + " " + downBean.getId() + ": " + key
							+ " = " + value);
				}
				// Resolves the host of the requested url, not of the redirected one, and adds the
				// result, possibly null, to the DownBean.
				ip = getIp(url);
				downBean.add(ip);
				logMessage(thread_id + " 响应ip " + ip);
				String Content_Range = con
						.getHeaderField("Content-Range");
				logMessage(thread_id + " Content_Range " + Content_Range);
				logMessage(thread_id + " startPosition " + startPosition);
				logMessage(thread_id + " endPosition " + endPosition);
				logMessage(thread_id + " 服务返回的数据大小  "
								+ con.getContentLength()
								+ "    需要下载的数据大小："
								+ (endPosition - startPosition));
				// Example: start 0, end 1023 and a 1024-byte body give |1023 - 1024| = 1, which
				// passes; any difference above 2 abandons the range before the file is opened.
				int difr = (int) Math.abs(endPosition - startPosition
						- con.getContentLength());
				logMessage("数据大小差距 :" + difr);
				if (difr > 2) {
					logMessage("数据大小差距 " + difr + " 差太远了，不能使用这份数据。");
					return;
				} else if (downloader.downUrlFilter(con
						.getURL().toString()) == false) {
					// The filter is applied to the final redirected address.
					return;
				}
				InputStream inputStream = con.getInputStream();
				if (inputStream == null)
					return;

				// 从输入流中读取数据
				bis = new BufferedInputStream(inputStream,
						BUFFER_SIZE);
				// The "rw" mode lets several threads each seek to their own offset in the same
				// file; writePosition, not startPosition, decides where the bytes land.
				fos = new RandomAccessFile(file, "rw");
				fos.seek(writePosition);
				finished = false;
				logMessage(thread_id + " thread start  " + startPosition + "  ->  " + endPosition + "   " + isCancle);
				Thread.sleep(100);
				// 更新线程池的状态为1
				downloader.downPositonDB.updateThreadState(1,
						downBean.getId(), downBean.getDataType());
					// The loop stops when curPosition reaches endPosition, when isCancle is set,
					// or when finished is set by the loop or by another thread through
					// setFinished.
					while (curPosition < endPosition && !isCancle && !finished) {
					int len = bis.read(buf, 0, BUFFER_SIZE);
					// -1 means the body ended before endPosition was reached; the loop stops
					// without an error.
					if (len == -1) {
						logMessage(thread_id + " read data size " + len
								+ "   当前读到的位置  curPosition="
								+ curPosition
								+ "   endPosition="
								+ endPosition);
						finished = true;
						break;
					}
					// 将缓冲区的数据写入文件
					fos.write(buf, 0, len);
					
					curPosition = curPosition + len;
					// Overshoot is written to the file but not counted. With endPosition 1000 and
					// curPosition 990, reading 20 bytes gives 1010, and 20 - 10 = 10 is added.
					if (curPosition > endPosition) {
						downloadSize += len
								- (curPosition - endPosition);
						saveLoadSize[0] += len
								- (curPosition - endPosition);
						logMessage(thread_id + " 号线程，你这个时候应该退出了!! 当前读到的位置  curPosition="
								+ curPosition
								+ "   endPosition="
								+ endPosition);
						finished = true;
					} else {
						downloadSize += len;
						saveLoadSize[0] += len;

					}
					// 如果没有取消，每隔二十次更新一次数据
					if (!isCancle && runTimes == 20) {
						// downloadSize_true is raised before resetThreadData and saveLoadSize is
						// cleared after it, so during the call saveLoadSize still holds the batch
						// just added.
						downloadSize_true += saveLoadSize[0];
						downloader.downPositonDB
								.resetThreadData(curPosition,
										downBean.getId(),
										downBean.getDataType(),
										thread_id, this);
						saveLoadSize[0] = 0;
						runTimes = 0;
					} else {
						runTimes++;
					}
				}
				// 如果没有被取消那么更新下最新的下载数据
				if (!isCancle) {
					downloader.downPositonDB.resetThreadData(curPosition,
							downBean.getId(), downBean.getDataType(),
							thread_id, this);
					downloadSize_true += saveLoadSize[0];
					saveLoadSize[0] = 0;
				}
				logMessage(thread_id + " 下载线程是否被主动暂停： " + isCancle);
				
			}
		} catch (Exception ex) {
			// Any failure, including timeouts and an interrupted sleep, marks the thread both
			// cancelled and finished.
			logError(ex);
			isCancle = true;
			finished = true;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (Exception e) {
				logError(e);
			}
			// Every exit path sets finished, including the early returns for hijacking, size
			// mismatch and filter rejection.
			finished = true;
		}
	}
	
	/** 通过链接地址获取 ip 地址 */
	private String getIp(URL url){
		// Returns the host's address as text, or null when the lookup fails; the failure is only
		// logged.
		String ip = null;
		try {
			String queryStr = url.getHost();
			/** 通过 getHost 方法获取域名地址 */
			InetAddress address=InetAddress.getByName(queryStr);
			ip=address.getHostAddress();
		} catch (Exception e) {
			logMessage("获取 ip 地址时 异常");
			logError(e);
		}
		return ip;
	}

	public boolean isCancle() {
		return isCancle;
	}

	/**
	 * run checks this on every loop pass, so setting it true stops the copy after the current read
	 * and skips the final flush.
	 */
	public void setCancle(boolean isCancle) {
		this.isCancle = isCancle;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Setting true from another thread also ends the read loop, but the final flush still runs
	 * unless isCancle is set.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * Overwrites the counter; run keeps adding its reads on top of the new value.
	 */
	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public int getThread_id() {
		return thread_id;
	}

	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	public boolean isFinishedWord() {
		return finishedWord;
	}

	public void setFinishedWord(boolean finishedWord) {
		this.finishedWord = finishedWord;
	}

	public long[] getSaveLoadSize() {
		return saveLoadSize;
	}

	public void setSaveLoadSize(long[] saveLoadSize) {
		this.saveLoadSize = saveLoadSize;
	}

	/**
	 * Counts only flushed bytes, so it trails downloadSize by whatever is still in saveLoadSize.
	 */
	public long getDownloadSize_true() {
		return downloadSize_true;
	}

	public URL getUrl() {
		return url;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public long getCurPosition() {
		return curPosition;
	}

	public long getWritePosition() {
		return writePosition;
	}

	public void setWritePosition(long writePosition) {
		this.writePosition = writePosition;
	}
	
	public String getIp(){
		return ip;
	}
	
	/**
	 * True only when run stopped on an unrecognised redirected URL.
	 */
	public boolean isHijacked(){
		return isHijacked;
	}

	/** 获取下载最初链接地址 */
	public String getBeforeJumpLink() {
		return beforeJumpLink;
	}

	/** 获取下载跳转后链接地址 */
	public String getAfterJumpLink() {
		// Stays null if run failed before getting a response code.
		return afterJumpLink;
	}
	
	/** 将下载信息发送出去 */
	private void logMessage(final String message){
		downloader.L(message);
	}
	
	/** 将下载爆出的错误信息发送出去 */
	private void logError(final Throwable throwable){
		downloader.L(throwable);
	}
}
