/*
 * Declares a generic callback that receives a typed value plus an int argument.
 */
package com.lorvelix.callback;

/**
 * 执行结果回调
 */
public interface ValueCallback<T> {
	
	public void onValue(T value,int arg);

}
