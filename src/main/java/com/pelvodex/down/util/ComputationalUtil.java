/*
 * Turns download rates into short text with 1024-based units.
 */
package com.pelvodex.down.util;

/**
 * 下载数据的计算与格式化
 */
public class ComputationalUtil {

	/** 字节/秒 → 如 "512B/s"、"12.5KB/s"、"1.20MB/s" */
	public static String getDownloadSpeed(int bytesPerSec) {
		if (bytesPerSec < 1024) {
			return bytesPerSec + "B/s";
		}
		if (bytesPerSec < 1024 * 1024) {
			// For example, 1536 B/s gives 1536/1024 = 1.5, shown as "1.5KB/s".
			return String.format("%.1fKB/s", bytesPerSec / 1024f);
		}
		return String.format("%.2fMB/s", bytesPerSec / (1024f * 1024f));
	}
}
