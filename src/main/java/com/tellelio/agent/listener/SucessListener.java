package com.tellelio.agent.listener;

/**
 * 代理请求成功监听
 */
public interface SucessListener extends AgentListener{

	/**
	 * 当请求成功时调用
	 */
	public void onSucess();	
}
