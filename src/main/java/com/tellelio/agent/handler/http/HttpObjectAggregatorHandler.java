/*
 * Aggregator usable as an AgentHandler; its implicit constructor inherits the Integer.MAX_VALUE
 * content limit.
 */
package com.tellelio.agent.handler.http;

import com.tellelio.agent.handler.AgentHandler;

import java.util.Map;

/**
 * 
 * 支持大文件传输</br>
 */
public class HttpObjectAggregatorHandler extends HttpObjectAggregator implements AgentHandler{
	
	/**
	 * Ignores the configuration map; the size limit stays at the parent's default.
	 */
	@Override
	public void init(Map<String, Object> channelInitConfig) {
		
	}
}
