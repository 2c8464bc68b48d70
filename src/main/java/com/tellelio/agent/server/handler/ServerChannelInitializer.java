/*
 * Channel initializer for the file server. It passes the shared channel config to the base
 * initializer and supplies the handler map from the serverAgentConfig Spring bean, looking the
 * bean up on each call.
 */
package com.tellelio.agent.server.handler;

import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.server.ServerAgentConfig;
import com.tellelio.agent.util.SpringUtil;

import java.util.Map;

/**
 * 文件服务通道的初始化类, 处理器取自serverAgentConfig.handlers
 */
public class ServerChannelInitializer extends AgentChannelInitializer {

	public ServerChannelInitializer(Map<String, Object> channelInitConfig) {
		super(channelInitConfig);
	}

	@Override
	protected Map<String, String> getHandlers() {
		return SpringUtil.getBean("serverAgentConfig", ServerAgentConfig.class).getHandlers();
	}
}
