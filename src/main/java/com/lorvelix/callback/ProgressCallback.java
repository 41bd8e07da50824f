/*
 * Declares a progress callback that receives a maximum value and a percentage.
 */
package com.lorvelix.callback;

/**
 * 进度回调
 */
public interface ProgressCallback {
	public void onProgress(long max,int percent);
}
