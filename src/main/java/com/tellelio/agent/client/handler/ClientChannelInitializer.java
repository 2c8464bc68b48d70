/*
 * Netty channel initializer for the client side whose channel setup is entirely inherited from
 * AgentChannelInitializer; the request file and result writer it holds are only stored and
 * returned by its own code.
 */
package com.tellelio.agent.client.handler;

import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.model.RequestFileModel;

import io.netty.channel.Channel;

import java.io.Writer;
import java.util.Map;

/**
 * 初始化Netty的Channel
 *
 */
@Deprecated
public class ClientChannelInitializer extends AgentChannelInitializer {
	/**
	 * 请求文件实体
	 */
	@Deprecated
	private RequestFileModel requestFile;
	/**
	 * 结果记录写出器
	 */
	@Deprecated
	private Writer writer ;
	
	public Writer getWriter() {
		return writer;
	}

	public void setWriter(Writer writer) {
		this.writer = writer;
	}

	public ClientChannelInitializer(){
		
	}
	
	public ClientChannelInitializer(
			Map<String,Object> channelInitConfig) {
		// Sets the inherited channelInitConfig field and leaves requestFile and writer null.
		this.channelInitConfig = channelInitConfig;
	}

	@Deprecated
	public ClientChannelInitializer(RequestFileModel requestFile){
		this.requestFile = requestFile;
	}
	
	@Deprecated
	public ClientChannelInitializer(RequestFileModel requestFile,Writer writer){
		this.requestFile = requestFile;
		this.writer = writer;
	}

	@Override
	protected void initChannel(Channel ch) throws Exception {
		// Adds no handlers of its own, so a channel gets exactly what the parent sets up.
		super.initChannel(ch);
	}

	public RequestFileModel getRequestFile() {
		return requestFile;
	}

	public void setRequestFile(RequestFileModel requestFile) {
		this.requestFile = requestFile;
	}

}
