/*
 * Holds the state of one download: where it is fetched from, where and under what name it is
 * saved, how its checksum is checked, and its speed and progress. Two beans are equal when id and
 * data type match, whatever the other fields hold, so collections treat them as the same download.
 * The list of responding server IPs is the only field whose writes are synchronized here.
 */
package com.pelvodex.down.bean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务数据，按 id 与数据类型区分同一下载
 */
public class DownBean {
	private String id;
	private String dataType; // "1" = apk, 其他 = mpk
	private boolean egg;
	private String link; // 当前请求地址
	private String afterJumpLink; // 跳转后的地址
	private String absolutePath; // 相对镜像站点的路径
	private String absoluteMd5; // 备用下载时的 md5
	private String appid;
	private int errorType;
	/**
	 * Total size, which can only be set here.
	 */
	private int size;
	private String savePath; // 保存目录
	private String saveFileName;
	/**
	 * Set on its own. Nothing here keeps it in step with savePath and saveFileName.
	 */
	private File saveFile;
	private String postfix; // ".apk" / ".mpk"
	private String predictFileMd5; // "" 表示不校验
	private String localMd5;
	private String serverMd5;
	private int downloadSpeed; // 字节/秒
	private int progress; // 已下载字节
	private String packageName;
	private String title;
	private Object tag;
	/**
	 * Final, so the list that add locks on never changes.
	 */
	private final List<String> ipList = new ArrayList<String>(); // 响应过的服务器ip

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isEgg() {
		return egg;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAfterJumpLink() {
		return afterJumpLink;
	}

	public void setAfterJumpLink(String afterJumpLink) {
		this.afterJumpLink = afterJumpLink;
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	public String getAbsoluteMd5() {
		return absoluteMd5;
	}

	public String getAppid() {
		return appid;
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public File getSaveFile() {
		return saveFile;
	}

	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public String getPredictFileMd5() {
		return predictFileMd5;
	}

	public void setPredictFileMd5(String predictFileMd5) {
		this.predictFileMd5 = predictFileMd5;
	}

	public void setLocalMd5(String localMd5) {
		this.localMd5 = localMd5;
	}

	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}

	public void setDownloadSpeed(int downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** 记录一个响应的服务器ip（各下载线程同时调用） */
	public void add(String ip) {
		// Locks on the list itself, because ArrayList has no guard of its own and several download
		// threads append at once.
		synchronized (ipList) {
			ipList.add(ip);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DownBean)) {
			return false;
		}
		DownBean other = (DownBean) o;
		// Only id and data type take part. Beans with the same id and data types "1" and "2" are
		// different downloads.
		return same(id, other.id) && same(dataType, other.dataType);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields as equals, counting null as 0. For example, id and dataType
		// both null give 0, which keeps equal beans in the same bucket.
		return (id == null ? 0 : id.hashCode()) * 31 + (dataType == null ? 0 : dataType.hashCode());
	}

	private static boolean same(String a, String b) {
		// Null-safe compare: two nulls are equal, while null and a value are not.
		return a == null ? b == null : a.equals(b);
	}
}
