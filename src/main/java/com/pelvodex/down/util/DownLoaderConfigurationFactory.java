/*
 * Returns a cached DownLoaderConfiguration for a download type and a DownBean, building it on
 * first use. The cache key joins dwnSerType, the bean's data type and its isEgg flag. Each branch
 * of the switch first checks the shared static map, then builds through
 * DownLoaderConfiguration.Builder and stores the result, so repeated calls with the same key get
 * the same instance. Only the suffix and the four host lists are set, so every configuration keeps
 * the Builder's defaults for retries, threads, speed checks and minimum size.
 */
package com.pelvodex.down.util;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.service.DownService;

import java.util.HashMap;
import java.util.Map;

public class DownLoaderConfigurationFactory {
	
	/**
	 * Public and static, so all callers share it; this class only adds entries and never removes
	 * them.
	 */
	public static Map<String, DownLoaderConfiguration> configurationMap = new HashMap<String, DownLoaderConfiguration>();
	
	/**
     * 获取 Downloader 配置，按类型与数据缓存
     *
     * @param dwnSerType
     *            下载类型 (1, 2, 3, 4)
     * @param downBean
     *            数据 DownBean
     */
	public static DownLoaderConfiguration createDownLoaderConfiguration(int dwnSerType, DownBean downBean) {
		// Stays null, and null is returned, for any dwnSerType other than 1 to 4, because the
		// switch has no default branch.
		DownLoaderConfiguration downLoaderConfiguration = null;
		// For example, type 1 with data type "1" and isEgg true gives the key "1_1_true". Types 2,
		// 3 and 4 ignore the data type and isEgg when building, yet both still vary the key, so
		// one type can hold several equal configurations.
		String key = dwnSerType + "_" + downBean.getDataType() + "_" + downBean.isEgg();
		switch (dwnSerType) {
			case 1:
				// getDataType() is dereferenced here, so a null data type throws
				// NullPointerException, but only for type 1; the key above just turns a null into
				// the text "null".
				if (downBean.getDataType().equals("1")) {
					if (downBean.isEgg()) {
						if (configurationMap.get(key) != null) {
							downLoaderConfiguration = configurationMap.get(key);
						} else {
							// Egg case of data type "1": apk files, with DownService.marketIpList
							// as the ip host list. That array object is stored, not copied, so
							// changes to its elements show in the cached configuration.
							downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
									new String[] { "apk" }).setDownlHost(
									new String[] { "http://apkegg.market.example" },
									new String[] { "http://apke.market.example",
												"http://down.market.example" },
									new String[] { "http://down.market.example",
												"http://apkd.market.example",
												"http://apka.market.example",
												"http://apkc.market.example",
												"http://apk.market.example" }, DownService.marketIpList).build();
							configurationMap.put(key, downLoaderConfiguration);
						}
					} else {
						if (configurationMap.get(key) != null) {
							downLoaderConfiguration = configurationMap.get(key);
						} else {
							downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
									new String[] { "apk" }).setDownlHost(
									new String[] {  "http://apka.market.example",
										"http://apkb.market.example",
										"http://apkc.market.example",
										"http://apkd.market.example",
										"http://apk.market.example"},
									new String[] { "http://apke.market.example" },
									new String[] { "http://down.market.example" }, DownService.marketIpList).build();
							configurationMap.put(key, downLoaderConfiguration);
						}
					}
				} else {
					// Every data type other than "1" under type 1 gets the same mpk setup as type
					// 2, but under its own key.
					if (configurationMap.get(key) != null) {
						downLoaderConfiguration = configurationMap.get(key);
					} else {
						downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
								new String[] { "mpk" })
								.setDownlHost(new String[] { "http://mpka.market.example",
										"http://mpkb.market.example" }, new String[] { "http://mpka.market.example" },
										new String[] { "http://down.market.example" }, new String[] { "http://mpka.market.example" })
								.build();
						configurationMap.put(key, downLoaderConfiguration);
					}
				}
				break;
			case 2:
				if (configurationMap.get(key) != null) {
					downLoaderConfiguration = configurationMap.get(key);
				} else {
					downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
							new String[] { "mpk" })
							.setDownlHost(new String[] { "http://mpka.market.example",
									"http://mpkb.market.example" }, new String[] { "http://mpka.market.example" },
									new String[] { "http://down.market.example" }, new String[] { "http://mpka.market.example" })
							.build();
					configurationMap.put(key, downLoaderConfiguration);
				}
				break;
			// Type 3 keeps apk, but uses a fixed ip host list instead of DownService.marketIpList.
			case 3:
				if (configurationMap.get(key) != null) {
					downLoaderConfiguration = configurationMap.get(key);
				} else {
					downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
							new String[] { "apk" }).setDownlHost(
							new String[] { "http://apkegg.market.example", "http://apka.market.example",
										"http://apkb.market.example", "http://apkc.market.example",
										"http://apkd.market.example", "http://apk.market.example" }, 
										new String[] { "http://apke.market.example" },
										new String[] { "http://down.mirror.example" }, new String[] { "http://apkegg.market.example" }).build();
					configurationMap.put(key, downLoaderConfiguration);
				}
				break;
			// Type 4 has the longest host lists and, like type 3, a fixed ip host list.
			case 4:
				if (configurationMap.get(key) != null) {
					downLoaderConfiguration = configurationMap.get(key);
				} else {
					downLoaderConfiguration = new DownLoaderConfiguration.Builder().setDownFileSuffix(
							new String[] { "apk" }).setDownlHost(
							new String[] { "http://t.partner.example", "http://union.market.example",
									"http://apku.market.example", "http://apka.market.example", "http://apkb.market.example",
									"http://apkc.market.example", "http://apkd.market.example", "http://apk.market.example",
									"http://apkuu.market.example", "http://apku.market.example", "http://www.market.example" }, new String[] {
									"http://union.market.example", "http://apku.market.example", "http://apkuu.market.example" }, 
									new String[] { "http://union.market.example", "http://t.partner.example/", 
									"http://www.market.example", "http://apkuu.market.example", "http://apku.market.example" },
									new String[] { "http://apkegg.market.example" }).build();
					configurationMap.put(key, downLoaderConfiguration);
				}
				break;
		}
		return downLoaderConfiguration;
	}
	
}
