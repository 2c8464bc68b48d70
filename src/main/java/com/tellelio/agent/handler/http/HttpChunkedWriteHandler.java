/*
 * Lets Netty's ChunkedWriteHandler act as an AgentHandler, so chunked streams such as large file
 * bodies can be written without loading them whole into memory.
 */
package com.tellelio.agent.handler.http;

import com.tellelio.agent.handler.AgentHandler;

import io.netty.handler.stream.ChunkedWriteHandler;

import java.util.Map;

/**
 * 
 * 解决大文件传输问题，netty提供了专门的handler--ChunkedWriteHandler，
 * 在和FileRegion通过零拷贝解决大文件的高效传输</br>
 */
public class HttpChunkedWriteHandler extends ChunkedWriteHandler implements AgentHandler{
	
	/**
	 * Ignores the configuration map, so the handler keeps ChunkedWriteHandler's default behaviour.
	 */
	@Override
	public void init(Map<String, Object> channelInitConfig) {
		
	}

}
