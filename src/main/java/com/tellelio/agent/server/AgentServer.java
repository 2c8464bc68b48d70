/*
 * File-receiving server built on the HTTP agent server. It reuses that server's port setting and
 * channel config, but builds its channels with ServerChannelInitializer.
 */
package com.tellelio.agent.server;

import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.server.handler.ServerChannelInitializer;
import com.tellelio.agent.server.http.HttpAgentServer;

/**
 * agent文件服务器: 接收客户端发送的文件, 通道的处理器取自serverAgentConfig.handlers
 */
public class AgentServer extends HttpAgentServer {

	public void setServerPort(int serverPort) {
		setHttpServerPort(serverPort);
	}

	@Override
	protected AgentChannelInitializer newChannelInitializer() {
		return new ServerChannelInitializer(channelInitConfig);
	}
}
