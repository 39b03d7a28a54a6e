/*
 * Callback contract that receives an activity result's request code, result code, data Intent and
 * owning Activity.
 */
package com.zaltetia.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface IActivityResultEvent {

	/**
	 * @param act
	 *            调用此方法绑定的窗体
	 */
	public void onActivityResultEvent(int requestCode, int resultCode,
			Intent data, Activity act);
}
