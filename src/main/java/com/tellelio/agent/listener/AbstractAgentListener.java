/*
 * Base listener that holds one status value, starting as Constant.UNKNOW. The field is volatile,
 * so a status set on one thread is visible to the others.
 */
package com.tellelio.agent.listener;

import com.tellelio.agent.common.Constant;

/**
 * 保存监听器状态, 初始为未知(-1)
 */
public abstract class AbstractAgentListener implements AgentListener {

	private volatile int status = Constant.UNKNOW;

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}
}
