/*
 * Combines Netty's HTTP request decoder and response encoder into one duplex handler, so inbound
 * bytes become HTTP request objects and outbound responses become bytes. init takes no settings
 * from the channel config.
 */
package com.tellelio.agent.handler.http;

import com.tellelio.agent.handler.AgentHandler;

import io.netty.channel.CombinedChannelDuplexHandler;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;

import java.util.Map;

/**
 * 
 * http请求解码与响应编码(netty的HttpServerCodec为final, 这里组合其解码与编码类)</br>
 */
public class HttpServerCodecHandler extends CombinedChannelDuplexHandler<HttpRequestDecoder, HttpResponseEncoder> implements AgentHandler{
	
	public HttpServerCodecHandler(){
		super(new HttpRequestDecoder(), new HttpResponseEncoder());
	}
	
	@Override
	public void init(Map<String, Object> channelInitConfig) {
		
	}
}
