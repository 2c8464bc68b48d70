package com.tellelio.agent.server;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * agent服务端 Spring 配置
 */
public class ServerAgentConfig {

	/**
	 * 功能描述:需要启动的Server, 名称 -> Server
	 */
	private HashMap<String, Server> servers;

	/**
	 * 功能描述:http channel ChannelHandler, pipeline名称 -> handler bean名称, 按顺序添加
	 */
	private LinkedHashMap<String, String> httpHandlers;

	/**
	 * 功能描述:文件服务 channel ChannelHandler, pipeline名称 -> handler bean名称, 按顺序添加
	 */
	private LinkedHashMap<String, String> handlers;

	public HashMap<String, Server> getServers() {
		return servers;
	}

	public void setServers(HashMap<String, Server> servers) {
		this.servers = servers;
	}

	public LinkedHashMap<String, String> getHttpHandlers() {
		return httpHandlers;
	}

	public void setHttpHandlers(LinkedHashMap<String, String> httpHandlers) {
		this.httpHandlers = httpHandlers;
	}

	public LinkedHashMap<String, String> getHandlers() {
		return handlers;
	}

	public void setHandlers(LinkedHashMap<String, String> handlers) {
		this.handlers = handlers;
	}
}
