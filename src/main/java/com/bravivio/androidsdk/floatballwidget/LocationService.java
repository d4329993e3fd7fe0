package com.bravivio.androidsdk.floatballwidget;

import android.content.Context;

/**
 * Saves and restores the floating ball position; start prepares the storage.
 */
public interface LocationService {

	/**
	 * 初始化位置数据
	 * @param context 为了資料的存儲
	 */
	void start(Context context);

	/**
	 * 恢复上次记录的位置数据，用以重置悬浮球位置
	 * @return int[2]
	 */
	int[] onRestoreLocation();

	/**
	 * 返回改变方向后的位置
	 * @param x x座標
	 * @param y y座標
	 */
	void onLocationChanged(int x, int y);
}
