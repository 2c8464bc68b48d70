package com.tellelio.agent.listener;

import java.io.Serializable;

/**
 * 代理请求监听器
 */
public interface AgentListener extends Serializable{

	/**
	 * 获取消息状态
	 * 
	 * @return status 0:正常 ，1：异常，2：取消
	 */
	public int getStatus();
	
	/**
	 * 设置消息状态
	 * @param status 0:正常 ，1：异常，2：取消
	 */
	public void setStatus(int status);	
}
