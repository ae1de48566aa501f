package com.fenbetia.common.ui.sharingcircle.util;

/**
 * 圈子中的 刷新类型
 */

public interface SharingCircleType {
	// 我的 刷新
	int MY = 0;
	// 推送 刷新
	int PUSH = 1;
	// 周活动 刷新
	int WEEK_HO = 2;
	// 圈子 刷新
	int SHARING_CIRCLE = 3;
	/**
	 * The same value is posted by AudioUtils.updatefile after a media scan.
	 */
	int UPLOAD_FILE = 4;
	// 删除已上传
	int DELDATA = 5;
	int LIKE = 6;
}
