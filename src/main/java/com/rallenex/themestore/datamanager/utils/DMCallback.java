/*
 * Static fan-out helpers that pass data-manager results and errors to UI listeners. Each method
 * takes a map of listeners keyed by Integer and ignores the keys. It returns silently when the map
 * is null. Otherwise it calls the matching listener method on every value, in the map's iteration
 * order, with the same arguments. Most of them first log a summary through CustomLog.network.
 */
package com.rallenex.themestore.datamanager.utils;

import com.rallenex.common.CustomLog;
import com.rallenex.themestore.datamanager.ThemeStoreDataManager;
import com.rallenex.themestore.events.ThemeStoreBaseEvent;
import com.rallenex.themestore.utilities.LayoutType;

import java.util.List;
import java.util.Map;

public final class DMCallback {

	/**
	 * Tag to be used for {@link CustomLog} for this class.
	 */
	private static final String TAG = "DMCallback";

	/**
	 * Logs once before the loop, so the log line appears even when the map is empty.
	 */
	public static void notifyOnAdsError(Map<Integer, ThemeStoreDataManager.DataListener> listeners,
										int relativeIndex, int layoutType, int code) {
		if (listeners != null) {
			CustomLog.network(TAG, "Notifying UI for Ads error. Relative index: " + relativeIndex + ", Layout type: " + layoutType + ", Code: " + code);
			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				listener.onAdsError(relativeIndex, layoutType, code);
			}
		}
	}

	/**
	 * Overloads that share a name differ in arity, because generic erasure leaves both listener
	 * maps as plain Map; keep the parameter counts distinct when adding more.
	 */
	public static void notifyOnAdsReceived(Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listeners,
										   int relativeIndex, int categoryId, int subCategoryId, String bannerUrl) {
		if (listeners != null) {
			for (ThemeStoreDataManager.SubCategoryDataListener listener : listeners.values()) {
				listener.onAdsReceived(relativeIndex, categoryId, subCategoryId, bannerUrl);
			}
		}
	}

	public static void notifyOnAdsReceived(Map<Integer, ThemeStoreDataManager.DataListener> listeners,
										   int relativeIndex, int layoutType, String bannerUrl) {
		if (listeners != null) {
			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				// The log call sits inside the loop, so three listeners produce three identical
				// log lines.
				CustomLog.network(TAG, "AdsData - " +
						"Method: notifyOnAdsReceived(); \n" +
						"Index: " + relativeIndex + "; " +
						"Layout Id: " + layoutType);
				listener.onAdsReceived(relativeIndex, layoutType, bannerUrl);
			}
		}
	}

	public static void notifyOnContentDataReceived(Map<Integer, ThemeStoreDataManager.DataListener> listeners,
												   int start, int end, int relativeIndex) {
		if (listeners != null) {
			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				listener.onContentDataReceived(start, end, relativeIndex);
			}
		}
	}

	public static void notifyOnContentDataReceived(Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listeners,
												   int start, int end, int relativeIndex, int layoutType) {
		if (listeners != null) {
			for (ThemeStoreDataManager.SubCategoryDataListener listener : listeners.values()) {
				listener.onContentDataReceived(start, end, relativeIndex, layoutType);
			}
		}
	}

	/**
	 * Every listener receives the same indexes list reference.
	 */
	public static void notifyOnContentDataReceived(Map<Integer, ThemeStoreDataManager.DataListener> listeners,
												   List<Integer> indexes, int categoryId) {
		if (listeners != null) {
			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				listener.onContentDataReceived(indexes, categoryId);
			}
		}
	}

	public static void notifyOnContentRefreshed(Map<Integer, ThemeStoreDataManager.OnContentRefreshedListener> listeners,
												int categoryId) {
		if (listeners != null) {
			for (ThemeStoreDataManager.OnContentRefreshedListener listener : listeners.values()) {
				listener.onContentRefreshed(categoryId);
			}
		}
	}

	/**
	 * The event must be non-null whenever the map is non-null, because its getters are called
	 * unconditionally and a null event throws NullPointerException.
	 */
	public static void notifyOnError(Map<Integer, ThemeStoreDataManager.DataListener> listeners,
									 ThemeStoreBaseEvent event) {
		if (listeners != null) {
			// 1: theme response, 2: wallpaper response
			int type;
			// The type is derived from the THEMES category id. An event whose category id equals
			// or exceeds that id is reported as 1, and anything lower is reported as 2. That
			// includes the builder's default of -1 whenever THEMES has a non-negative id.
			if (event.getCategoryId() >= LayoutType.THEMES.getCategoryId()) {
				type = 1;
			} else {
				type = 2;
			}

			CustomLog.network(TAG, "Notifying UI for error. Error type: " + type
					+ ", Category Id: " + event.getCategoryId() + ", Code: " + event.getErrorCode());

			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				listener.onError(
						type,
						event.getCategoryId(),
						event.getErrorCode()
				);
			}
		}
	}

	public static void notifyOnResultEnd(Map<Integer, ThemeStoreDataManager.DataListener> listeners, int categoryId) {
		if (listeners != null) {
			CustomLog.network(TAG, "Notifying UI for on result end. Parent category Id: " + categoryId);
			for (ThemeStoreDataManager.DataListener listener : listeners.values()) {
				listener.onResultEnd(categoryId);
			}
		}
	}

	public static void notifyOnResultEnd(Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listeners,
										 int layoutType, int subCategoryId) {
		if (listeners != null) {
			CustomLog.network(TAG, "Notifying UI for Subcategory on result end. Parent category Id: " + layoutType + ", Sub category Id: " + subCategoryId);
			for (ThemeStoreDataManager.SubCategoryDataListener listener : listeners.values()) {
				listener.onResultEnd(layoutType, subCategoryId);
			}
		}
	}

	/**
	 * The subcategory id is taken as stored in the event, so it is -1 if the builder never set it.
	 */
	public static void notifyOnSubCategoryError(Map<Integer, ThemeStoreDataManager.SubCategoryDataListener> listeners,
												ThemeStoreBaseEvent event) {
		if (listeners != null) {
			CustomLog.network(TAG, "Notifying UI for Subcategory error. Parent category: "
					+ event.getCategoryId() + ", Subcategory: " + event.getSubCategoryId() + ", Code: " + event.getErrorCode());
			for (ThemeStoreDataManager.SubCategoryDataListener listener : listeners.values()) {
				listener.onSubCategoryError(
						event.getCategoryId(),
						event.getSubCategoryId(),
						event.getErrorCode()
				);
			}
		}
	}
}
