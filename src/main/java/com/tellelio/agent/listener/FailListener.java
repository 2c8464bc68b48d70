package com.tellelio.agent.listener;

/**
 * 代理请求失败监听
 */
public interface FailListener extends AgentListener {

	/**
	 * 当请求失败时调用
	 * @param failException 失败异常
	 */
	public void onFail(Throwable failException);
}
