/*
 * Downloads one task's file over HTTP, optionally split into byte ranges fetched by several
 * FileDownloadThread workers on a shared cached thread pool, then checks the result by MD5.
 * executeTask loads a per-task configuration and submits a WorkThread. Its run calls down, which
 * calls exeDown: pick or rewrite the link by host type, connect, apply the hijack and suffix
 * checks, resume from offsets kept in DBAdapter, start the workers, and poll them each second in
 * monitorDownThread. Outcomes go out through ListenerManager callbacks, and failures re-enter down
 * through reconnect until the retry limit. init must run before WorkThread reads the shared host
 * arrays and limits.
 */
package com.pelvodex.down.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.DownManager;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.db.DBAdapter;
import com.pelvodex.down.listener.ListenerManager;
import com.pelvodex.down.service.DownService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Downloader {

	/**
	 * Type codes 0 to 4 are what getDownURLType returns and what restLink, getThreadNum and
	 * getDownURL switch on; checkLocalData also compares task.getType() with DOWN_TYPE_SOURCE and
	 * sets DOWN_TYPE_CONTINUE.
	 */
	public static final int DOWN_TYPE_UNKNOWN = 2;// 未知

	/**
	 * Suffixes are stored lower case without a dot, because downUrlFilter compares them with the
	 * text after the last dot; the array is null until executeTask calls init.
	 */
	String[] downFileSuffix = null; // 下载文件后缀

	private String[] locallHost = null; // 子站点域名

	private String[] sourceHost = null; // 数据源域名

	private String[] shortDownHost = null; // data 域名

	private String[] ipHost = null; // 指定ip下载

	public final int DOWN_TYPE_DOWN = 0;// 第一次下载，短域名下载

	public final int DOWN_TYPE_CONTINUE = 1;// 断点续传

	public final int DOWN_TYPE_SOURCE = 3;// 源站下载地址

	public final int DOWN_TYPE_IP = 4;// ip 下载

	/**
	 * The map is keyed by bean id and synchronized because getMd5 may write it from a pool thread
	 * while checkMd5 reads it on the WorkThread; null values are stored when the server reports no
	 * MD5.
	 */
	private Map<String, String> serverMD5 = Collections.synchronizedMap(new HashMap<String, String>());// 服务端md5存放

	/**
	 * getDownSpeed uses this as a five-slot ring of per-second byte deltas under keys "0" to "4";
	 * monitorDownThread clears it so speeds from an earlier attempt don't leak in.
	 */
	private Map<String, Integer> sizeMap = new HashMap<String, Integer>();// 下载长度存放

	/**
	 * Only the key "url" is used: checkHighSpeed stores the fastest worker's source there, and
	 * monitorDownThread prefers it when restarting a stopped range.
	 */
	private Map<String, String> highSpeedMap = new HashMap<String, String>();// 最快的下载线程下载地址存放

	/**
	 * This is the number of one-second polls between speed checks and the modulus in
	 * checkHighSpeed; with zero, the modulo there throws ArithmeticException, which surfaces as a
	 * failed attempt.
	 */
	private int checkHighSpeedTimes = 0; // 检测下载速度时间

	/**
	 * This bounds both reconnect retries and network-loss waits; restLink also switches
	 * continue-type links to the source hosts exactly when the retry index equals it.
	 */
	private int maxRetriesNum = 0; // 最大错误次数

	/**
	 * getDownThreadNumber uses this only for multi-host links of 9 MiB or more.
	 */
	private int maxThreadNum = 0; // 最大下载线程数

	/**
	 * A worker that advances fewer bytes than this between speed checks is stopped and restarted.
	 */
	private int minDownSize = 0; // 最小下载长度

	private int id = 0;
	/**
	 * Set true in executeTask and false only when WorkThread.run returns, which happens after all
	 * recursive retries finish.
	 */
	private boolean isRunning = false; // 判断下载器是否在运行中

	/**
	 * cancelDown sets this from any thread; nothing stops directly, because the monitor loop,
	 * exeDown and down poll it and wind down.
	 */
	private boolean isCancelDown = false; // 判断下载是否经行过取消操作

	private Task task = null;

	private DownBean downBean = null;

	/**
	 * One pool runs the WorkThread, every FileDownloadThread, and the asynchronous MD5 requests.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	private DownService downService = null;

	/**
	 * Holds per-range resume offsets and a finished state keyed by bean id and data type; it is
	 * opened in the constructor so it is ready before any task runs.
	 */
	public DBAdapter downPositonDB = null;

	private ListenerManager listener = null;

	public Downloader(int id, DownService downService,
			ListenerManager listener) {
		this.id = id;
		this.downService = downService;
		this.listener = listener;
		downPositonDB = new DBAdapter(downService);
		downPositonDB.open();

	}

	private void init(DownLoaderConfiguration configuration) {
		this.downFileSuffix = configuration.downFileSuffix;
		locallHost = configuration.locallHost;
		sourceHost = configuration.sourceHost;
		shortDownHost = configuration.shortDownHost;
		ipHost = configuration.ipHost;
		checkHighSpeedTimes = configuration.checkHighSpeedTimes; // 检测下载速度时间
		maxRetriesNum = configuration.maxRetriesNum; // 最大错误次数
		maxThreadNum = configuration.maxThreadNum; // 最大下载线程数
		minDownSize = configuration.minDownSize; // 最小下载长度
	}

	public int getMaxRetriesNum() {
		return maxRetriesNum;
	}

	/**
	 * 
	 * <br>
	 * 方法说明：执行下载任务<br>
	 * 输入参数：<br>
	 * 返回类型：void<br>
	 */
	public void executeTask(Task task) {
		// Returns at once after submitting the WorkThread. task, downBean and the configuration
		// fields are shared with that thread, so calling this again before isRunning turns false
		// replaces them while the earlier run still reads them.
		this.task = task;
		this.downBean = task.getDownBean();
		isRunning = true;
		isCancelDown = false;
		DownLoaderConfiguration configuration = DownLoaderConfigurationFactory
				.createDownLoaderConfiguration(downService.identity, downBean);
		init(configuration);
		WorkThread thread = new WorkThread();
		pool.execute(thread);
	}

	private void clear() {
		this.downBean = null;
	}

	/**
	 * 
	 * <br>
	 * 方法说明：记录日志信息<br>
	 * 输入参数：<br>
	 * 返回类型：void<br>
	 * 
	 * @param message
	 *            描述
	 * 
	 */
	public void L(String message) {
		downService.L(getId() + "号下载器 : " + message);
	}

	/**
	 * 
	 * <br>
	 * 方法说明：记录程序异常<br>
	 * 输入参数：<br>
	 * 返回类型：void<br>
	 * 
	 * @param e
	 *            异常对象
	 */
	public void L(Throwable e) {
		downService.L(e);
	}

	/**
	 * 
	 * <br>
	 * 方法说明：判断下载地址的后缀是否为允许下载的类型<br>
	 * 输入参数：<br>
	 * 返回类型：boolean<br>
	 * 
	 * @param url
	 *            下载地址
	 */
	public boolean downUrlFilter(String url) {
		// Takes the text after the last dot, lower-cased, and requires an exact match:
		// "dir/App.APK" gives "apk". Without a dot the whole string is compared, and a query
		// string stays in the suffix, so "x.apk?v=2" gives "apk?v=2" and is rejected.
		boolean result = false;
		String type = url.substring(url.lastIndexOf(".") + 1, url.length())
				.toLowerCase();
		for (int i = 0; i < downFileSuffix.length; i++) {
			if (type.equals(downFileSuffix[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 
	 * <br>
	 * 方法说明：获取downBean对象<br>
	 * 输入参数：<br>
	 * 返回类型：DownBean<br>
	 * 
	 * @return DownBean
	 */
	public DownBean getDownBean() {
		return downBean;
	}

	/**
	 * Only raises the flag; workers are stopped by the monitor loop or the error path once they
	 * see it.
	 */
	public void cancelDown() {
		isCancelDown = true;
	}

	public boolean isCancel() {
		return isCancelDown;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public int getId() {
		return id;
	}

	/**
	 * One WorkThread is created per executeTask, so the retry counters number and
	 * disconnectionNumber start at zero for each task.
	 */
	protected class WorkThread implements Runnable {

		private final int DOWN_STATE_SUCCESS = 1;// 下载成功

		private final int DOWN_STATE_CANCEL = 2;// 取消下载

		private final int DOWN_STATE_ERROR = 3;// 下载出现异常

		/**
		 * This becomes true when restLink or checkHijacked swaps in a local-host or IP link built
		 * from the absolute path, or the link is IP type. It selects the standby listener
		 * callbacks, makes getServerMD5 use the bean's own MD5, and makes checkLocalData skip the
		 * server request.
		 */
		private boolean isStandbyDown = false;// 判断是否为备用地址下载

		/**
		 * Set per attempt by exeDown from the response headers; false forces one thread in
		 * getThreadNum.
		 */
		private boolean isMultiThread = false;// 判断连接是否支持多线程

		private int disconnectionNumber = 0;// 断网次数

		/**
		 * Retry index of the current attempt: restLink rotates hosts with it, and
		 * allocationDataDown offsets each worker's URL choice by it.
		 */
		private int number = 0; // 下载错误次数

		protected WorkThread() {
		}

		@Override
		public void run() {

			// No stored record for this bean means a first-ever download, which is reported before
			// the first attempt.
			boolean isExist = downPositonDB.isExist(downBean.getId(),
					downBean.getDataType());
			if (!isExist) {
				listener.onAppDownFirst(Downloader.this);
			}
			number = 0;
			// down may recurse through reconnect, so this returns only after the last retry, and
			// isRunning stays true until then.
			down();
			isStandbyDown = false;
			isRunning = false;
		}

		public int getNumber() {
			return number;
		}

		/**
		 * Returns the state of the first attempt only. Success runs the MD5 check; cancel is
		 * reported; error is reported and then either treated as a cancel or retried. Exceptions
		 * from listeners or checkMd5 are logged and swallowed.
		 */
		private int down() {
			int downState = -1;
			try {
				listener.onDownStart(Downloader.this);
				downState = exeDown(number);
				switch (downState) {
				case DOWN_STATE_SUCCESS:// 下载成功
					listener.onVerifyMd5(Downloader.this);// MD5 验证
					boolean isTrue = checkMd5(downService, downBean,
							downBean.getSaveFile());
					if (isTrue) {
						listener.onVerifyMd5Success(Downloader.this);

					} else {
						listener.onVerifyMd5Fail(Downloader.this);
					}
					break;
				case DOWN_STATE_CANCEL:// 取消下载
					listener.onDownCanceled(Downloader.this, task);
					L(getId() + " 下载器已经取消 ： "
							+ task.getDownBean().getId() + " 任务 ，该认为结束时为：正常");
					break;
				case DOWN_STATE_ERROR:// 下载错误

					L("下载错误类型： "
							+ downBean.getErrorType());
					listener.onDownError(Downloader.this,
							number,
							downBean.getErrorType());
					// A cancel that arrives while an attempt is failing is reported as a cancel
					// and not retried.
					if (isCancel()) {// 判断是否取消
						listener.onDownCanceled(Downloader.this, task);
						L(getId()
								+ " 下载器已经取消 ： "
								+ task.getDownBean().getId()
								+ " 任务， 该任务结束时为： 异常恢复时");
					} else {
						reconnect();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				L("down() 下载异常！！！！！！！ ");
				L(e);
			}
			return downState;
		}

		/**
		 * With network, each call raises number and retries while number stays at or below
		 * maxRetriesNum. With maxRetriesNum 3 that gives attempts 0, 1, 2 and 3, four in all.
		 * Without network it first waits 3 seconds. Once disconnectionNumber passes the limit it
		 * stops without retrying, and each retry adds one level of recursion.
		 */
		private void reconnect() {
			boolean isNetWork = NetWorkUtil
					.checkDownloadNetWork(downService);
			if (isNetWork) {// 联网时
				number++;
				if (number <= maxRetriesNum) {
					down();
				}
			} else {// 断网时
				disconnectionNumber++;

				if (disconnectionNumber <= maxRetriesNum) {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						L(e);
					}
					number++;
					if (number <= maxRetriesNum) {
						down();
					}
				}
			}
		}

		/**
		 * The single attempt behind down. It returns SUCCESS, CANCEL or ERROR and never throws:
		 * any exception becomes ERROR after the started workers are cancelled.
		 */
		private int exeDown(int number) {
			int downState;
			DownManager[] downManager = null;
			try {

				// Must run before connecting, because it may rewrite downBean's link according to
				// the retry index.
				restLink(number, downBean);

				HttpURLConnection connect = getHttpURLConnection(downBean);
				if (isCancel()) {
					downState = DOWN_STATE_CANCEL;
				} else {
					URL connUrl = connect.getURL();
					// getDownHttpURLConnection has already rejected a non-positive length, so
					// fileSize here is at least 1.
					int fileSize = connect.getContentLength(); // 下载的数据大小
					downBean.setSize(fileSize);
					File pathFile = new File(downBean.getSavePath());
					pathFile.mkdirs();
					// getURL after the response reflects any followed redirect, so this is the
					// final address that later checks and retries work from.
					String downUrl = connUrl.toString(); // 获取跳转后的url
					String url_path = connUrl.getPath();
					downBean.setAfterJumpLink(downUrl);

					// Range support is inferred from any header value containing "bytes", as in an
					// Accept-Ranges reply.
					isMultiThread = checkConnMultiThread(connect, downBean);// 检测连接是否支持多线程

					L(downBean.getId() + "  " + "得到的长地址路径："
							+ url_path);
					L(downBean.getId() + "  " + "得到的长地址: "
							+ downUrl);
					L(downBean.getId() + "  " + "得到的数据大小："
							+ fileSize);
					// 检测劫持
					L(downBean.getId() + "  " + "检测地址是否被劫持");
					// Throws when the redirected host is not one of the configured hosts, unless
					// checkHijacked judges it a harmless cache, which fails this attempt so
					// reconnect can retry.
					checkHijacked(downBean, false);
					// 检测下载是否过滤
					checkDownUrl(downUrl);
					// The link becomes the post-redirect URL, so a retry's restLink classifies the
					// redirected host and not the original one.
					downBean.setLink(downUrl);
					// 设置文件保存位置
					File saveFile = new File(pathFile,
							downBean.getSaveFileName());
					L(downBean.getId() + "   "
							+ "存储文件地址：" + saveFile.getAbsolutePath());
					if (!saveFile.exists()) {
						saveFile.createNewFile();
					}
					// 设置保存文件
					downBean.setSaveFile(saveFile);
					// The first check may end the attempt early when a complete file is already on
					// disk, or it may reset the file and the stored offsets before a fresh
					// download.
					downState = checkLocalData(saveFile, fileSize, downUrl);// 检测本地是否已经有了下载
					if (downState != DOWN_STATE_SUCCESS) {
						downBean.setSaveFile(saveFile);// 设置保存文件
						// Either fills serverMD5 at once or starts a background request that runs
						// while the workers download.
						getServerMD5(downBean, downUrl);
						String[] urlArray = getDownURL(downUrl);
						int threadNum = getThreadNum(downUrl, fileSize);// 下载线程数分发
						L(downBean.getId() + "  " + "本次任务为：" + threadNum + "线程下载");// 输出线程数
						int blockSize = getblockSize(downUrl, threadNum, fileSize);// 获取每个线程应下载的数据大小
						downManager = allocationDataDown(number, threadNum,
								urlArray, downUrl, fileSize, blockSize);// 分发下载数据任务 并批量开启线程
						monitorDownThread(fileSize, blockSize, urlArray,
								threadNum, downManager);// 监听线程池 进行应错处理
						// After monitoring, a file that checkLocalData does not confirm as
						// complete yields CANCEL, not ERROR, so down reports a cancellation and
						// does not retry.
						if (isCancel()) {
							downState = DOWN_STATE_CANCEL;
						} else {
							downState = checkLocalData(saveFile, fileSize,
									downUrl);// 检测本地是否已经有了下载
							if (downState == DOWN_STATE_SUCCESS) {
								downState = DOWN_STATE_SUCCESS;
							} else {
								downState = DOWN_STATE_CANCEL;
							}
						}
					}
				}

			} catch (Exception e) {
				// Workers already started would keep writing after the failure, so each is flagged
				// to stop before the attempt is marked ERROR.
				if (downManager != null && downManager.length > 0) {
					for (int i = 0; i < downManager.length; i++) {
						if (downManager[i] != null
								&& downManager[i].getDownThread() != null) {
							downManager[i].getDownThread().setCancle(true);
						}
					}
				}
				downState = DOWN_STATE_ERROR;// 下载错误

				L("下载最外层捕获到的异常: ");
				L("下载错误类型： "
						+ downBean.getErrorType());

				L(e);

				// 解决 open failed: EBUSY (Device or resource busy)

				if (e != null && e.getMessage() != null
						&& e.getMessage().toLowerCase().contains("device or resource busy")) {// 本地文件未换页
					downBean.setErrorType(8);
					L("下载错误类型修正为： "
							+ downBean.getErrorType());

				}

			}
			return downState;
		}

		/**
		 * Polls once a second. Each pass sums progress, restarts workers that stopped before their
		 * range ended, and runs the speed check. The loop ends when every range is finished, on
		 * cancel, or when the network is found down. A stop that is neither finished nor cancelled
		 * throws, so exeDown returns ERROR.
		 */
		private void monitorDownThread(int fileSize, int blockSize,
				String[] urlArray, int threadNumber, DownManager[] downManager)
				throws Exception {

			boolean isDownFinish = false; // 判断下载任务是否结束
			String mess = null;
			int downLoadTimes = 0; // 下载线程总共计算消耗多少秒
			String url = null;
			// The remainder of the even split is counted as already downloaded in each pass:
			// fileSize 10 with 3 threads adds 1.
			int downloadSizeMore = fileSize % threadNumber; // 平均分配后多出的数据
			int downloadedSize = downloadSizeMore;

			long oldSize;
			int j;
			String oldUrl;
			int i;
			int thread_id;

			boolean isNetWork = NetWorkUtil
					.checkDownloadNetWork(downService);
			int temp_size = 0;
			sizeMap.clear();
			highSpeedMap.clear();
			// The network is tested once before the loop and again only when restarting a worker;
			// if the first test fails the loop never runs and the final check throws.
			while ((!isDownFinish) && (!isCancel()) && isNetWork) {
				downLoadTimes++;
				oldSize = downloadedSize;
				downloadedSize = downloadSizeMore;
				for (i = 0; i < downManager.length; i++) {
					if (downManager[i].getDownThread().isHijacked()) {

						// 第一步： 将当前的劫持网站存储到bean中.
						downBean.setAfterJumpLink(downManager[i]
								.getDownThread().getAfterJumpLink());
						// 第二步 :检测劫持标识，当前下载有劫持
						checkHijacked(downBean, true);

					}
					long temp_downSize;// 临时变量
					// Worker 0 counts from offset 0, and worker i counts from the previous
					// worker's end offset: with ranges [0,4], [5,8], [9,10], worker 1 at position
					// 6 adds 6 - 4 = 2.
					if (i == 0) {

						temp_downSize = downManager[i].getDownThread()
								.getCurPosition() - 0L;

						downloadedSize = (int) (downloadedSize + temp_downSize);
						downManager[i].setCurPosition(downManager[i]
								.getDownThread().getCurPosition());
					} else {

						temp_downSize = downManager[i].getDownThread()
								.getCurPosition()
								- downManager[i - 1].getDownThread()
										.getEndPosition();

						downloadedSize = (int) (downloadedSize + temp_downSize);

						downManager[i].setCurPosition(downManager[i]
								.getDownThread().getCurPosition());

					}
					if (!isCancel()) {

						FileDownloadThread temp_downThread;// 临时下载对象
						// Finished without being finishedWord means the worker stopped before its
						// range was done, either from its own failure or because checkHighSpeed
						// stopped it.
						if (downManager[i].getDownThread().isFinished()) {
							if (!downManager[i].getDownThread()
									.isFinishedWord()) {
								isNetWork = NetWorkUtil
										.checkDownloadNetWork(downService);
								if (!isNetWork) {
									throw new Exception(
											downBean.getId()
													+ "   网络不通，请稍后再试");
								}
								// Reads the persisted offsets so the restart resumes from what has
								// been stored and does not download the range again.
								long[] position_temp = downPositonDB
										.getDownloadPositionById(
												downBean.getId(),
												downBean.getDataType());
								thread_id = downManager[i].getDownThread()
										.getThread_id();
								// 出错误次数加1
								downManager[thread_id].setErrorNumber(downManager[thread_id]
										.getErrorNumber() + 1);

								// More than 10 restarts of one range abort the whole attempt, and
								// the retry then starts over through reconnect.
								if (downManager[thread_id].getErrorNumber() > 10) {
									throw new Exception(
											downBean.getId()
													+ "   "
													+ thread_id
													+ " 号线程，错误次数太多了，算了吧，放弃！！等待整个任务重启!\n引用的下载地址："
													+ downManager[thread_id]
															.getDownThread()
															.getUrl()
															.toString());

								}

								// Recomputes the range with the same formula as
								// allocationDataDown: fileSize 10 and blockSize 4 give [0,4],
								// [5,8] and [9,10]. A stored offset past the nominal start wins.
								long startPosition;
								if (thread_id == 0) {
									startPosition = 0;
								} else {
									startPosition = (blockSize * thread_id) + 1;
								}

								if (position_temp[thread_id] >= startPosition) {
									// 为了防止重复下载，以写到数据库末的偏移量开始
									startPosition = position_temp[thread_id];
								}

								long endPosition = blockSize * (thread_id + 1);
								if (endPosition > fileSize) {
									endPosition = fileSize;
								}

								// When the stored offset has reached the range end, the range
								// needs no new worker and is only marked finishedWord.
								if (startPosition < endPosition) {

									L(downBean.getId() + "   "
											+ thread_id + "号线程，错误次数："
											+ downManager[thread_id]
													.getErrorNumber()
											+ " 未完成分配的下载任务提前停止，现重新开启，继续下载..\n");

									// 取一个数据源进行数据下载
									// 如果有快的线程 使用快的线程下载源

									// 替换数据源

									oldUrl = downManager[thread_id]
											.getDownThread().getUrl()
											.toString();

									// 获取旧地址的用顺序
									j = getUrlIndex(oldUrl, urlArray);
									// Moves to the next source after the old one, wrapping around:
									// with 3 URLs, old index 2 gives index 0. getUrlIndex returns
									// 0 for an unknown URL, so that case moves to index 1.
									j++;
									url = urlArray[j % urlArray.length];
									// 使用快线程

									String temp_url = highSpeedMap.get("url");

									// The fastest worker's source, when known and different from
									// the failing one, overrides the rotation.
									if (temp_url != null
											&& temp_url.length() > 0
											&& !oldUrl.equals(temp_url)) {
										url = temp_url;
										mess = thread_id
												+ "号线程，使用高速地址...\n";
										L(mess);
									}
									L(downBean.getId() + "   "
											+ thread_id + "号线程，数据源 \n-> "
											+ url + "\n");

									// The new worker starts at startPosition and also passes it as
									// its current position, so progress counting resumes from
									// there.
									temp_downThread = new FileDownloadThread(
											Downloader.this, this, downBean,
											isMultiThread, thread_id,
											new URL(url),
											downBean.getSaveFile(),
											startPosition, endPosition,
											startPosition);

									downManager[thread_id]
											.setOldPosition(startPosition);
									downManager[thread_id]
											.setDownThread(temp_downThread);
									// Resets the per-worker poll count so the next speed check
									// measures the new source from zero.
									downManager[thread_id].setDownTimes(0); // 重置下载计数器，为了下次更新快的速度地址
									pool.execute(downManager[thread_id]
											.getDownThread());
								} else {
									// 线程已经下载完毕，设置当前线程已经完成
									downManager[i].getDownThread()
											.setFinishedWord(true);
								}
							}
						}
					}
				}
				// 判断当前任务是否完成
				for (i = 0; i < downManager.length; i++) {

					// The task counts as done only if every range is finishedWord; one unfinished
					// range keeps the loop running.
					if (!downManager[i].getDownThread().isFinishedWord()) {
						isDownFinish = false;
						break;
					}
					isDownFinish = true;
				}
				// Completion is stored in the database before leaving, and checkLocalData's
				// isDownFinish test depends on that record.
				if (isDownFinish) {
					// 修改状态为 已经下载完毕
					downPositonDB.updateThreadState(2,
							downBean.getId(), downBean.getDataType());
					break;
				}// end if

				// The first pass has no earlier sample, so its delta is forced to zero.
				if (downLoadTimes == 1) {
					oldSize = downloadedSize;
				}
				// A restarted worker can move backwards and make the sum drop; the negative delta
				// is clamped to 0 so the speed is never negative.
				temp_size = (int) (downloadedSize - oldSize);
				if (temp_size < 0) {
					temp_size = 0;
				}
				// Averages the last few one-second deltas, so the result is roughly bytes per
				// second.
				int downloadSpeed = getDownSpeed(downLoadTimes, temp_size,
						sizeMap);// 下载速度

				// 定期检测下载速度，低于某个值停止下载的线程
				checkHighSpeed(downManager, highSpeedMap);

				L(downBean.getId()
						+ "下载进度："
						+ (float) ((double) downloadedSize / (double) fileSize)
						* 100 + "  下载速度：  "
						+ ComputationalUtil.getDownloadSpeed(downloadSpeed));
				downBean.setDownloadSpeed(downloadSpeed); // 下载速度
				downBean.setProgress(downloadedSize);
				listener.onDownProgressChange(Downloader.this, downloadSpeed,
						downloadedSize, fileSize);

				// The one-second sleep is why downLoadTimes counts seconds and the per-pass deltas
				// are per-second figures.
				Thread.sleep(1000);
			}// end while
			// All workers are flagged to stop on every exit path, including cancel, so none keeps
			// writing after monitoring ends.
			for (i = 0; i < downManager.length; i++) {
				downManager[i].getDownThread().setCancle(true);
			}
			L(downBean.getId() + ": 消耗了：" + downLoadTimes + "秒");
			if ((!isDownFinish) && (!isCancel())) {
				throw new Exception(downBean.getId()
						+ " 检测到下载已经结束，但是任务却没有完成!!");
			}

		}

		private boolean checkMd5(Context context, DownBean downBean,
				File saveFile) {
			// Accepts the file in this order: a match with the predicted MD5; a match with the
			// server MD5; a predicted MD5 that is present but empty; or, when no server MD5
			// exists, a parsable .apk or any .mpk. Anything else fails. The server MD5 may still
			// be null if the background request has not finished.
			boolean result = false;
			String serverMd5 = serverMD5.get(downBean.getId());
			String fileMd5 = MD5Util.GetFileMD5(saveFile.getAbsolutePath());
			downBean.setLocalMd5(fileMd5);
			downBean.setServerMd5(serverMd5);
			L(downBean.getId() + ":" + "predictFileMd5 = "
					+ downBean.getPredictFileMd5() + " serverMd5 = " + serverMd5
					+ "\n" + "fileMd5 = " + fileMd5 + "\n ");
			if (fileMd5 != null
					&& downBean.getPredictFileMd5() != null
					&& fileMd5.toLowerCase().equals(
							downBean.getPredictFileMd5().toLowerCase())) {
				result = true;
			} else if (serverMd5 != null && fileMd5 != null
					&& fileMd5.toLowerCase().equals(serverMd5.toLowerCase())) {// 文件MD5与服务器端对比
				result = true;
			} else if (downBean.getPredictFileMd5() != null
					&& downBean.getPredictFileMd5().equals("")) {// 备用地址与备用md5判断
				result = true;
			} else if (serverMd5 == null) {
				L("该文件：" + saveFile.getAbsolutePath()
						+ "\n,无法获取服务端，md5值仅做简单 apk验证");
				// getPostfix is compared with its leading dot, unlike downFileSuffix entries,
				// which have none.
				if (downBean.getPostfix().equals(".apk")) {

					result = isApk(context, saveFile);
				}
				if (downBean.getPostfix().equals(".mpk")) {
					result = true;
				}
			}
			return result;

		}

		// 对apk简单验证
		private boolean isApk(Context context, File saveFile) {
			boolean result = false;
			try {
				// A non-null PackageInfo from getPackageArchiveInfo is the only test; any
				// exception counts as not an APK.
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(
						saveFile.getAbsolutePath(),
						PackageManager.GET_ACTIVITIES);
				if (info != null) {
					result = true;
				}
			} catch (Exception e) {
				result = false;
				L(e);
			}
			return result;
		}

		/**
		 * For each worker the poll count is read before it is increased. When that count is a
		 * nonzero multiple of checkHighSpeedTimes (10, 20 and so on when it is 10), the bytes
		 * since oldPosition are tested, first against minDownSize and then against 60% of the
		 * fastest worker's average.
		 */
		private void checkHighSpeed(DownManager[] dwm,
				Map<String, String> highSpeedMap) {

			for (int i = 0; i < dwm.length; i++) {

				int downTimes = dwm[i].getDownTimes();
				if (!dwm[i].getDownThread().isFinishedWord()) {
					dwm[i].setDownTimes(dwm[i].getDownTimes() + 1);
				}

				if (downTimes != 0
						&& downTimes % checkHighSpeedTimes == 0) {
					long curPosition = dwm[i].getCurPosition();
					long oldPosition = dwm[i].getOldPosition();
					long tempDownSize = curPosition - oldPosition;
					L(i
							+ " 号，下载时间已到 检测的时间  tempDownSize = " + tempDownSize);
					// A stopped worker is marked finished but not finishedWord, so
					// monitorDownThread restarts its range from the stored offset, preferably from
					// the fastest source recorded here.
					if (tempDownSize < minDownSize) {// 如果数据少于最小下载时数据量,暂停掉,重新开启更快的
						L(i + " 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测");
						dwm[i].getDownThread().setFinished(true);
						dwm[i].getDownThread().setCancle(true);
						dwm[i].setDownTimes(0); // 重置 下载计数器

						long[] result = getHighSpeed(dwm);
						int index = (int) result[1];
						String url = dwm[index].getDownThread().getUrl()
								.toString();
						L(index + " 号下载最快，下载数据为："
								+ result[0] + "  数据源：" + url);
						highSpeedMap.put("url", url);

					} else {// 对比最快的下载速度,当其速度低于最快速度的某个百分比时一样暂停,重新开启更快的

						long[] result = getHighSpeed(dwm);
						int index = (int) result[1];
						long size = result[0];
						String url = dwm[index].getDownThread().getUrl()
								.toString();
						L(index + " 号下载最快，下载数据为："
								+ result[0] + "  数据源：" + url);

						// 存入最快的下载地址
						highSpeedMap.put("url", url);
						// The fastest worker keeps running; moving its baseline starts a new
						// measuring window.
						if (i == index) { // 判断下载最快的线程是否为当前线程
							dwm[i].setOldPosition(curPosition);
						} else {

							String tempUrl = dwm[i].getDownThread().getUrl()
									.toString();
							// Average bytes per poll is compared with 60% of the fastest average:
							// if the fastest is 100000, the threshold is 60000, and a worker that
							// moved 300000 over 10 polls averages 30000 and is stopped if it uses
							// a different source and 60000 exceeds minDownSize.
							int averageDownSize = (int) (tempDownSize / downTimes);
							int maxAverageDownSize = (int) (size * 0.6);
							L("size * 0.6 = " + maxAverageDownSize
									+ "     " + averageDownSize);
							if ((maxAverageDownSize > averageDownSize)
									&& (maxAverageDownSize > minDownSize) && !url.equals(tempUrl)) {
								L(i
										+ " 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测");

								dwm[i].getDownThread().setFinished(true);
								dwm[i].getDownThread().setCancle(true);
								// The decrement offsets the error count that monitorDownThread
								// adds when it restarts this range, so a speed-based stop does not
								// move toward the 10-error abort.
								dwm[i].setErrorNumber(dwm[i].getErrorNumber() - 1);// 减去1,为了不影响错误处理次数
								dwm[i].setDownTimes(0); // 重置 下载计数器
							} else if (url.equals(tempUrl)) { // 判断当前下载地址为最快的地址，那么就不需要暂停了
								L(i
										+ " 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测");
								// 重置 当前位置
								dwm[i].setOldPosition(curPosition);
							} else if (minDownSize > maxAverageDownSize) { // 所有线程下载都比较慢时，继续下载
								L(i
										+ " 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载");
								dwm[i].setOldPosition(curPosition);
							} else {
								// 重置 当前位置
								dwm[i].setOldPosition(curPosition);
							}

						}
					}

				}// end if

			}// end for

		}

		/**
		 * Each worker's average is bytes between its write position and current position divided
		 * by its poll count; a count of zero leaves an average of 0.
		 */
		private long[] getHighSpeed(DownManager[] dwm) {
			// 计算下载的平均速度
			long[] average_size = new long[dwm.length];
			for (int i = 0; i < dwm.length; i++) {

				int downTimes = dwm[i].getDownTimes();
				long temp_downSize = dwm[i].getDownThread().getCurPosition()
						- dwm[i].getDownThread().getWritePosition();

				if (downTimes != 0) {
					average_size[i] = temp_downSize / downTimes;
				}

			}
			long[] result = maxSizeAndIndex(average_size);
			return result;

		}

		// 保存最大的数值以及其 坐标 放在数组 0:最大的值 1为 index
		private long[] maxSizeAndIndex(long[] size) {
			// The strict comparison keeps the first of equal maxima, and an all-zero array returns
			// value 0 at index 0: [0,5,5] gives {5,1}.
			long[] result = new long[2];
			for (int i = 0; i < size.length; i++) {
				if (result[0] < size[i]) {
					result[0] = size[i];
					result[1] = i;
				}
			}
			return result;
		}

		/**
		 * 
		 * <br>
		 * 方法说明：求出最后10次下载的数据量<br>
		 * 输入参数：times-> 次数 size ->下载数据量<br>
		 * 返回类型： <br>
		 * 
		 * @return 返回平均数
		 */
		private int getDownSpeed(int times, int size,
				Map<String, Integer> sizeMap) {
			// Only five slots exist (times % 5), so the loop visits at most sizeMap.size()
			// entries, never 10: after 3 seconds keys 1, 2 and 3 are averaged; from 5 seconds on,
			// all five are.
			int downSize = 0;
			
			int put_key=0;
			long get_key = 0L;
			try {

				// times 7 writes key "2", replacing the sample from second 2.
				put_key = times % 5;
				sizeMap.put(String.valueOf(put_key), size);
				// 取出
				int j = 0;

				Integer temp ;
				for (int i = sizeMap.size(); i > 0 && j < 10; i--, j++) {
					get_key = i % 5;
					temp = sizeMap.get(String.valueOf(get_key));
					int temp_Speed = 0;
					if (temp == null) {

						L("************  ahahaahahahahahahah  ****i="
								+ i + "** times = " + times + "**********"
								+ get_key);

					} else {
						temp_Speed = temp;
					}
					downSize += temp_Speed;

				}
				if (j == 0) {
					j = 1;
				}

				return downSize / j;
			} catch (Exception e) {
				L("出错的key = " + get_key);
				L(e);
			}

			return 0;

		}

		/**
		 * 获取url在顺序 里面的 排序index 方便根据不同的url 使用在某个线程中使用与之相关联的url
		 */

		private int getUrlIndex(String url, String[] URL) {
			int result = 0;
			for (int i = 0; i < URL.length; i++) {
				if (url.equals(URL[i])) {
					result = i;
				}
			}

			return result;
		}

		/*******************************************************************************************************
		 * 下载部分数据类型判断切换 断点续传 下载地址类型判断 动态切换
		 * 
		 ********************************************************************************************************/

		private void restLink(int number, DownBean downBean) throws Exception {
			switch (getRequestDownType(downBean)) {
			case DOWN_TYPE_DOWN:// 判断类型，应读取子站点
				if (number != 0) {
					if (downBean.getAbsolutePath() != null) {
						isStandbyDown = true;
						downBean.setLink(locallHost[number
								% locallHost.length]
								+ downBean.getAbsolutePath());
					}
				} else {
					// On the first attempt the channel is appended once after "-"; the contains
					// check stops it from being appended again on later calls.
					if (downBean.getLink() != null) {

						// 源地址加上渠道号
						if (downService.getChannel() != null
								&& downService.getChannel().length() > 0
								&& !downBean.getLink().contains(
										downService.getChannel())) {
							downBean.setLink(downBean.getLink() + "-"
									+ downService.getChannel());
						}
					}

				}
				break;
			case DOWN_TYPE_CONTINUE:// 断点续传
				if (number == maxRetriesNum) {
					if (sourceHost != null && sourceHost.length > 0) {
						downBean.setLink(getMoreDownURLByLocallHost(sourceHost,
								downBean.getLink())[0]);
						L("继续下载,错误次数→" + number + " 启动源站下载域名: "
								+ downBean.getLink());
						listener.onRequestSourceStation(Downloader.this);
					} else {
						L("继续下载,错误次数→" + number + " 启动源站下载域名 为 null,无法转到启动源站域名: "
								+ downBean.getLink());
					}
				} else {
					String[] url = getMoreDownURLByLocallHost(locallHost,
							downBean.getLink());
					downBean.setLink(url[number % url.length]);
					L("继续下载,错误次数→" + number + "  "
							+ downBean.getLink());
				}
				
				break;
			case DOWN_TYPE_SOURCE:
				L("打到源站,错误次数→" + number + "  " + downBean.getLink());
				break;
			case DOWN_TYPE_UNKNOWN:
				L("未知类型，继续下载→ 正常资源：" + downBean.getLink());

				break;
			case DOWN_TYPE_IP:
				// IP links always count as standby, so MD5 later comes from the bean and not the
				// server.
				isStandbyDown = true;
				L("指定ip,错误次数→" + number + "  " + downBean.getLink());
				listener.onRequestIpDown(Downloader.this);
				break;
			default:
				break;
			}
		}

		// 获取httpURLConnection 防止出现 没有网络的情况
		private HttpURLConnection getHttpURLConnection(DownBean downBean)
				throws Exception {
			// Reports request start and failure to the listener by link type, then rethrows so
			// exeDown records the error; SOURCE, IP and unknown types get no request callbacks.
			HttpURLConnection httpConnect;
			int requestType = -1;
			try {
				requestType = getRequestDownType(downBean);
				switch (requestType) {
				case DOWN_TYPE_DOWN:
					listener.onRequestDownStart(Downloader.this);
					break;
				case DOWN_TYPE_CONTINUE:
					if (isStandbyDown) {
						listener.onRequestStandbyDownStart(Downloader.this);
					} else {
						listener.onRequestContinueDownStart(Downloader.this);
					}
					break;
				default:
					break;
				}
				httpConnect = getDownHttpURLConnection(downBean);
				return httpConnect;
			} catch (Exception e) {
				switch (requestType) {
				case DOWN_TYPE_DOWN:
					listener.onRequestDownError(Downloader.this);
					break;
				case DOWN_TYPE_CONTINUE:
					if (isStandbyDown) {
						listener.onRequestStandbyDownError(Downloader.this);
					} else {
						listener.onRequestContinueDownError(Downloader.this);
					}
					break;
				default:
					break;
				}
				throw e;
			}

		}

		private int getThreadNum(String downUrl, int fileSize) {
			// 获取开启线程数量
			int threadNumber;
			if (isMultiThread) {
				threadNumber = getDownThreadNumber(downUrl, fileSize);// 获取开启线程数量
			} else {
				threadNumber = 1;
			}
			return threadNumber;
		}

		/**
		 * Rounds up so the blocks cover the whole file: 10 bytes over 3 threads gives 4, and 9
		 * over 3 gives 3.
		 */
		private int getblockSize(String downUrl, int threadNumber, int fileSize) {
			int blockSize; // 总数据平均分配 后 线程 所应该下载的数据大小
			if (fileSize % threadNumber == 0) {
				blockSize = fileSize / threadNumber;
			} else {
				blockSize = (fileSize / threadNumber) + 1;
			}
			return blockSize;
		}

		private DownManager[] allocationDataDown(int number, int threadNumber,
				String[] urlArray, String downUrl, int fileSize, int blockSize)
				throws Exception {
			// Stored offsets are indexed by thread number, so the returned array needs at least
			// threadNumber entries.
			long[] position = downPositonDB.getDownloadPositionById(
					downBean.getId(), downBean.getDataType());// 获取记录的下载线程位置
			FileDownloadThread workRunnable = null;
			DownManager[] downThread = new DownManager[threadNumber];
			for (int i = 0; i < threadNumber; i++) {
				long tem_startPosition; // 分配的起始点
				long startPosition; // 实际开始下载的位置
				// Thread 0 starts at 0 and thread i at blockSize*i+1, ending at blockSize*(i+1)
				// capped at fileSize; the last thread always ends at fileSize.
				if (i == 0) {
					tem_startPosition = 0;
				} else {
					tem_startPosition = (blockSize * i) + 1;
				}
				if (i == 0) {
					startPosition = 0;
				} else {
					startPosition = (blockSize * i) + 1;
				}
				// An offset stored at or past the nominal start means that much was already
				// written, so the worker resumes there.
				if (position[i] >= startPosition) {
					// 为了防止重复下载，以写到数据库末的偏移量开始
					startPosition = position[i];
				}
				long endPosition = blockSize * (i + 1);
				if (endPosition > fileSize) {
					endPosition = fileSize;
				}
				if ((i) == (threadNumber - 1)) {
					endPosition = fileSize;
				}

				L(downBean.getId() + "   " + i
						+ " 号，线程" + "下载到的数据大小为 -> "
						+ (startPosition - tem_startPosition)
						+ "  tem_startPosition = " + tem_startPosition
						+ "  startPosition =  " + startPosition
						+ "    endPosition = " + endPosition);
				// 取一个数据源进行数据下载
				String url = urlArray[(0 + i + number) % (urlArray.length)];
				// Sources are staggered by thread and retry: with 3 URLs and number 1, threads 0,
				// 1 and 2 use indexes 1, 2 and 0.
				workRunnable = new FileDownloadThread(Downloader.this, this,
						downBean, isMultiThread, i, new URL(url),
						downBean.getSaveFile(), startPosition, endPosition,
						startPosition);

				downThread[i] = new DownManager(i, 0, workRunnable);// 存储管理类
				// A range whose start has reached its end gets no worker and is marked
				// finishedWord, so the monitor treats it as done.
				if (endPosition > startPosition) {
					downThread[i].setOldPosition(startPosition);
					pool.execute(downThread[i].getDownThread());
				} else {
					// 线程已经下载完毕，设置当前线程已经完成
					downThread[i].getDownThread().setFinishedWord(true);
				}

				L(downBean.getId() + "   " + i
						+ "号线程，数据源  \n-> " + url + "\n");
			}
			return downThread;
		}

		/**
		 * 
		 * <br>
		 * 方法说明：获取当前地址的下载类型
		 * 
		 * <br>
		 * 输入参数：
		 * 
		 * @param downBean
		 * @return<br>
		 *         返回类型：
		 *         <ul>
		 *         <li>短域名下载类型 = {@link #DOWN_TYPE_DOWN}</li>
		 *         <li>断点续传下载类型 = {@link #DOWN_TYPE_CONTINUE}</li>
		 *         <li>源站下载类型 = {@link #DOWN_TYPE_SOURCE}</li>
		 *         <li>指定ip下载类型 = {@link #DOWN_TYPE_IP}</li>
		 *         <li>不可识别 ：{@link #DOWN_TYPE_UNKNOWN}</li>
		 *         </ul>
		 */
		private int getRequestDownType(DownBean downBean) {

			// Classification always uses the bean's current link, which restLink and exeDown may
			// already have rewritten.
			return getDownURLType(downBean.getLink());
		}

		// 获取下载的http连接
		private HttpURLConnection getDownHttpURLConnection(DownBean downBean)
				throws Exception {
			// Opens and reads the response code, then resolves the final host only for logging.
			L(downBean.getId() + ": 请求下载地址："
					+ downBean.getLink());
			HttpURLConnection conn = NetWorkUtil
					.getNetWorkConnect(downBean.getLink());
			int httpCode = conn.getResponseCode();
			L(downBean.getId() + "      响应的ip："
					+ getIp(conn.getURL()));
			L(downBean.getId() + "      服务器放回状态码："
					+ httpCode);

			// Only HTTP 200 with a positive length and an allowed suffix on the final path is
			// accepted; a 206 or any redirect left unfollowed is rejected.
			if (httpCode == HttpURLConnection.HTTP_OK
					&& conn.getContentLength() > 0 && downUrlFilter(conn.getURL().getPath())) {
				return conn;
			} else {
				// A 404 or a final path containing "404.html" sets error type 1 before the throw;
				// other rejections keep the earlier type.
				if (httpCode == HttpURLConnection.HTTP_NOT_FOUND
						|| conn.getURL().getPath().contains("404.html")) {
					downBean.setErrorType(1);
				}

				throw new Exception(downBean.getId() + ": 请求地址："
						+ downBean.getLink() + "\n 跳转后的地址：" + conn.getURL()
						+ " \n 返回状态码：" + httpCode + "数据长度："
						+ conn.getContentLength());

			}
		}

		// 请求地址 获取到ip地址
		private String getIp(URL url) {
			String ip = null;
			try {
				// A DNS lookup of the final host; on failure the log shows null and the download
				// continues.
				String host = url.getHost();
				// 获取IP地址
				InetAddress address = InetAddress.getByName(host);
				ip = address.getHostAddress();
			} catch (Exception e) {
				L("获取 ip 地址时 异常");
				L(e);
			}
			return ip;
		}

		// 根据域名获取数据源
		private String[] getMoreDownURLByLocallHost(String[] serverAddress,
				String defaultRUL) {
			String[] URL = new String[serverAddress.length];
			// 切割域名后的路径
			String after = defaultRUL.substring(
					defaultRUL.indexOf("/", 10), defaultRUL.length());


			int defaultURLIndex = 0;

			for (int i = 0; i < URL.length; i++) {
				URL[i] = serverAddress[i].trim() + after;
				if (URL[i].equals(defaultRUL)) {
					defaultURLIndex = i;
				}
			}

			// 将初始的下载地址放在数组的第一位，确保首先与最先选择此下载地址
			if (defaultURLIndex != 0) {
				// A swap and not a shift, so the former first host takes the matched host's place.
				String temp;

				temp = URL[defaultURLIndex];
				URL[defaultURLIndex] = URL[0];
				URL[0] = temp;
			}

			return URL;
		}

		private void getServerMD5(final DownBean downBean, final String downUrl) {
			// Standby links use the bean's own MD5 at once; otherwise a cached non-empty value is
			// reused, or one background request is started.
			if (isStandbyDown) {// 若为源站或指定ip下载 md5值从数据校验，渠道指定已给出唯一 md5值
				serverMD5.put(downBean.getId(), downBean.getAbsoluteMd5());
			} else {// 使用短域名下载时 需要从服务器获取 md5值
				String md5 = serverMD5.get(downBean.getId());
				L(downBean.getId() + ": "
						+ " 获取服务端md5");
				if (md5 == null || md5.equals("")) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							getMd5(downBean, downUrl);
						}
					};
					pool.execute(runnable);
				} else {
					L("md5 已经有了,别在找见哥了");
				}
			}
		}

		private boolean getMd5(DownBean downBean, String url) {
			boolean result = false;
			// The loop repeats only when an exception occurs; any parsed reply ends it, so there
			// are at most five requests.
			for (int i = 0; i < 5; i++) {// 获取md5值 最多尝试五次
				try {
					String[] key = { "id", "appid", "url" };
					String[] value = { downBean.getId(), downBean.getAppid(),
							url };
					L("请求获取服务端md5");
					for (int i1 = 0; i1 < key.length; i1++) {
						L("请求md5值：" + key[i1] + " → "
								+ value[i1]);
					}
					String resutl = HTTPTools.getInstance().sendPostRegData(
							"http://md5.example/md5.php", key, value);

					L(downBean.getId() + ": appid → "
							+ downBean.getAppid() + "   " + "获取服务端md5,结果："
							+ resutl);

					JSONObject json = new JSONObject(resutl);
					// Status 1 stores the returned MD5; any other status stores null, which sends
					// checkMd5 to its fallback checks.
					if (json.getInt("status") == 1) {
						String md5 = json.getJSONObject("data").getString("md5");
						serverMD5.put(downBean.getId(), md5);
						return true;
					} else {
						serverMD5.put(downBean.getId(), null);
						return result;
					}

				} catch (Exception e) {
					L(e);
				}

			}
			return result;
		}

		private String[] getDownURL(String defaultRUL) throws Exception {
			String[] url;
			// Continue, source and IP links expand into one URL per configured host; short-domain
			// and unknown links keep the single given URL.
			switch (getDownURLType(defaultRUL)) {
			case DOWN_TYPE_CONTINUE:// 断点续传下载地址分内网 外网,国 内网优先 转外网
				url = getMoreDownURLByLocallHost(locallHost, defaultRUL);
				break;
			case DOWN_TYPE_SOURCE:// 源站下载 , 多域名下载
				url = getMoreDownURLByLocallHost(sourceHost, defaultRUL);
				break;
			case DOWN_TYPE_IP:
				url = getMoreDownURLByLocallHost(ipHost, defaultRUL);
				break;
			default:// 未知类型，单域名下载
				url = new String[1];
				url[0] = defaultRUL;
				break;
			}
			return url;
		}

		private boolean isContains(String[] serverHost, String defaultRUL) {
			boolean result = false;
			try {
				// A malformed URL or a null host array ends in the catch block and counts as no
				// match.
				URL url = new URL(defaultRUL);
				String host = "http://" + url.getHost();
				for (String address : serverHost) {
					L("host = " + host + "  address = " + address);
					if (address.equals(host)) {
						result = true;
						return result;
					}
				}
			} catch (Exception e) {
				L(e);
			}
			return result;
		}

		public int getDownURLType(String defaultRUL) {
			int result;
			// The order of tests sets precedence: a host listed in several arrays is classified by
			// the earliest of locallHost, sourceHost, ipHost and shortDownHost.
			if (isContains(locallHost, defaultRUL)) {// 断点续传下载地址分内网
				// 外网,国
				// 内网优先
				// 转外网
				result = DOWN_TYPE_CONTINUE;
			} else if (isContains(sourceHost, defaultRUL)) {// 源站下载 , 多域名下载
				result = DOWN_TYPE_SOURCE;
			} else if (isContains(ipHost, defaultRUL)) {// 指定ip下载
				result = DOWN_TYPE_IP;
			} else if (isContains(shortDownHost, defaultRUL)) {// 第一次下载短域名
				result = DOWN_TYPE_DOWN;
			} else {// 未知类型，单域名下载
				result = DOWN_TYPE_UNKNOWN;
			}
			return result;
		}

		private int getDownThreadNumber(String defaultRUL, int fileSize) {
			int type = getDownURLType(defaultRUL);
			int threadNumber = 0;
			switch (type) {
			case DOWN_TYPE_CONTINUE:// 断点续传下载地址分内网
			case DOWN_TYPE_SOURCE:// 源站下载 , 多域名下载
			case DOWN_TYPE_IP:
				// Whole MiB by integer division: under 1 MiB gives 1 thread, 1 to 8 gives 3, and 9
				// or more gives maxThreadNum; 5,000,000 bytes is 4 MiB and gets 3 threads.
				int size = fileSize / 1024 / 1024;
				if (1 > size) {
					threadNumber = 1;
				} else if (9 > size) {
					threadNumber = 3;
				} else {
					threadNumber = maxThreadNum;
				}
				break;
			case DOWN_TYPE_DOWN:// 第一次下载短域名
			case DOWN_TYPE_UNKNOWN:// 未知类型，单域名下载
				threadNumber = 1;
				break;
			default:
				threadNumber = 1;
				break;
			}
			return threadNumber;
		}

		private int checkLocalData(File saveFile, int fileSize, String downUrl)
				throws Exception {
			// Returns SUCCESS only for a complete existing file and -1 otherwise; the other
			// branches only prepare the file and the database for a fresh download.
			int result = -1;
			long reallocallSize = saveFile.length();
			// A complete file needs a length equal to the remote size and nonzero, a finished
			// database record, and a task type other than source; that last condition forces
			// source tasks to download again.
			if (fileSize == reallocallSize
					&& reallocallSize > 0
					&& downPositonDB.isDownFinish(downBean.getId(),
							downBean.getDataType())
					&& task.getType() != DOWN_TYPE_SOURCE) {// 输出下载完整文件存在，文件名后缀判断
				L(downBean.getId() + "   " + "本地已经存在，该文件："
						+ saveFile.getAbsolutePath() + "");

				if (isStandbyDown) {// 备用下载模式 检测md5是否等于服务器md5或文件提供md5
					L("属于备用下载模式： md5 等于资源downBean 携带的md5 "
							+ downBean.getAbsoluteMd5());
				} else {
					// 获取 md5
					getMd5(downBean, downUrl);
				}
				result = DOWN_STATE_SUCCESS;// 修改运行状态

			} else if (task.getType() == DOWN_TYPE_SOURCE
					|| reallocallSize > fileSize) {// 该状态为 源站下载 或 本地文件存在但是数据大小错误（重新下载）
				// Source tasks and oversized local files are reset: the task becomes continue
				// type, the stored offsets are cleared, and the file is recreated empty.
				task.setType(DOWN_TYPE_CONTINUE);
				downPositonDB.resetData(downBean.getId(),
						downBean.getDataType());// 清除数据库记录
				saveFile.delete();
				saveFile.createNewFile();

			} else if (reallocallSize == 0) {// 数据长度为0 ，数据库无数据不符时 ，重置数据库数据
				// An empty file with stored offsets would make allocationDataDown skip ranges that
				// were never written, so the offsets are cleared.
				downPositonDB.resetData(downBean.getId(),
						downBean.getDataType());// 清除数据库记录
			}

			return result;
		}

		// 检测连接是否支持多线程
		private boolean checkConnMultiThread(URLConnection httpConnect,
				DownBean downBean) {
			// Any header, including the status line entry with a null key, counts if its value
			// list text contains "bytes"; the first such header ends the scan.
			boolean result = false;
			Map<String, List<String>> list = httpConnect.getHeaderFields();
			for (Map.Entry<String, List<String>> item : list.entrySet()) {
				String key = item.getKey();
				List<String> value = item.getValue();
				L(downBean.getId() + ": " + key + " = "
						+ value);
				// The test runs on the list's toString, so a header value that only mentions
				// "bytes" in passing also counts.
				if (value != null && value.toString().contains("bytes")) {
					L(downBean.getId() + ": "
							+ downBean.getAfterJumpLink() + "  " + "支持分断数据包下载");
					result = true;
					break;
				}
			}
			return result;
		}

		/*** 检测长地址 是否合法反馈 如：含有 404 .html 后缀为 apk */
		private void checkDownUrl(String downUrl) throws Exception {
			// The full URL is filtered here, query string included, unlike the path-only filter in
			// getDownHttpURLConnection; 404 pages get type 1 and all other mismatches type 4.
			if (!downUrlFilter(downUrl)) {
				if (downUrl != null && downUrl.contains("404.html")) {
					downBean.setErrorType(1);
				} else {
					downBean.setErrorType(4);
				}

				throw new Exception(downBean.getId() + "   " + "错误类型：后缀不匹配\n"
						+ "请求地址：" + downBean.getLink() + "\n" + "返回的长地址为："
						+ downUrl);
			}

		}

		// 检测劫持情况
		private void checkHijacked(DownBean downBean,
				boolean isThreadHijacked) throws Exception {
			// Runs when the redirected host is unknown or a worker flagged a hijack. Before the
			// final retry, or when the file name changed, the link is rebuilt from ipHost by retry
			// index and the throw fails the attempt so the retry uses it. On the last retry with
			// the same file name, the download continues.
			if ((getDownURLType(downBean.getAfterJumpLink()) == DOWN_TYPE_UNKNOWN)
					|| isThreadHijacked) {
				listener.onRequestHijacked(Downloader.this);

				// getNumber is this WorkThread's retry index, the same number restLink uses.
				if (getNumber() < getMaxRetriesNum()
						|| !chckGoodCache(downBean)) {

					if (downBean.getAbsolutePath() != null) { // 此时 强制指定从源站
																// IP下载
						isStandbyDown = true;
						downBean.setLink(ipHost[number % ipHost.length]
								+ downBean.getAbsolutePath());
					}
					String mess = "下载被劫持，劫持后的地址为："
							+ downBean.getAfterJumpLink() + "\n修正后的地址为："
							+ downBean.getLink();
					throw new Exception(mess);

				} else {// 劫持标识为善意的缓存，继续下载
					String mess = "下载被劫持，劫持前地址:" + downBean.getLink()
							+ "  \n劫持后的地址为：" + downBean.getAfterJumpLink()
							+ "\n标识为善意的缓存，继续下载";
					L(mess);
				}
			}

		}

		/**
		 * 
		 * <br>
		 * 方法说明：检查善意的缓存<br>
		 * 输入参数：通过截取字符串后跟文件名，比较文件名是否相等<br>
		 * 返回类型： <br>
		 * 
		 * @return 跳转前后文件名相同时返回 true
		 */
		public boolean chckGoodCache(DownBean downBean) {

			String link = downBean.getLink();
			String afterJumpLink = downBean.getAfterJumpLink();
			// Compares only the text after the last "/": "h/a/x.apk" and "k/c/d/x.apk" both give
			// "x.apk" and pass.
			link = link.substring(link.lastIndexOf("/") + 1);
			afterJumpLink = afterJumpLink.substring(afterJumpLink
					.lastIndexOf("/") + 1);
			L("link = " + link + "\n afterJumpLink = "
					+ afterJumpLink);
			if (link.equals(afterJumpLink)) {

				return true;
			}

			return false;
		}
	}

}
