/*
 * Netty's HTTP message aggregator with a configurable limit on aggregated body size, defaulting to
 * the largest int.
 */
package com.tellelio.agent.handler.http;

/**
 * 
 * 重写HttpObjectAggregator，放大最大传输文件大小</br>
 */
public class HttpObjectAggregator extends io.netty.handler.codec.http.HttpObjectAggregator{
	
	/**
	 * The no-argument form sets the limit to Integer.MAX_VALUE bytes, so practically any body is
	 * aggregated into one message.
	 */
	public HttpObjectAggregator(){
		super(Integer.MAX_VALUE);		
	}
	
	public HttpObjectAggregator(int maxContentLength){
		super(maxContentLength);		
	}
}
