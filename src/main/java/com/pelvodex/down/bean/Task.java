/*
 * Pairs a DownBean with the queue action to take on it. The type can change after queuing and is
 * volatile, so other threads see the change.
 */
package com.pelvodex.down.bean;

/**
 * 下载队列任务：1 下载，2 取消，3 清除旧数据后下载。
 * 同一 DownBean 的任务相等（不论类型），队列据此去重与取消。
 */
public class Task {
	private final DownBean downBean;
	private volatile int type;

	public Task(DownBean downBean, int type) {
		this.downBean = downBean;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Task)) {
			return false;
		}
		// Equality goes by the bean only, so a cancel task matches a queued download task for the
		// same bean.
		DownBean other = ((Task) o).downBean;
		return downBean == null ? other == null : downBean.equals(other);
	}

	@Override
	public int hashCode() {
		return downBean == null ? 0 : downBean.hashCode();
	}
}
