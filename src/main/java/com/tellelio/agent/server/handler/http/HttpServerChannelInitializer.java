/*
 * Builds the pipeline of each accepted channel from the httpHandlers map in the Spring-managed
 * ServerAgentConfig, which maps pipeline handler names to bean names. Each bean is fetched,
 * initialised with the shared channelInitConfig, recorded in the inherited registryHandlers
 * collection and appended under its map key.
 */
package com.tellelio.agent.server.handler.http;

import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.handler.AgentHandler;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.server.ServerAgentConfig;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;

import java.util.Iterator;
import java.util.Map;

public class HttpServerChannelInitializer extends AgentChannelInitializer{

	
	public HttpServerChannelInitializer() {}
	
	public HttpServerChannelInitializer(Map<String, Object> channelInitConfig) {
		super(channelInitConfig);
	}

	@Override
	protected void initChannel(Channel channel) throws Exception {
		Trace.info(this, "initChannel() start...");
        ChannelPipeline channelPipeline =  channel.pipeline();

        // handler name -> spring bean name, added to the pipeline in map order
        Map<String,String> serverHttpHandlers = 
				SpringUtil.getBean("serverAgentConfig", ServerAgentConfig.class).getHttpHandlers();
        
        Iterator<Map.Entry<String,String>> iterators = serverHttpHandlers.entrySet().iterator();
    	while(iterators.hasNext()){
    		Map.Entry<String,String> handlerEntry = iterators.next();
    		
    		// The bean is looked up again for every new channel, so its scope decides whether
    		// channels share one handler instance.
    		AgentHandler nettyHandler = SpringUtil.getBean(handlerEntry.getValue());
    		// Called before the handler joins the pipeline, so it is configured before any event
    		// reaches it.
    		nettyHandler.init(channelInitConfig);
    		registryHandlers.add(nettyHandler);
    		
    		// The map key becomes the handler's name in the pipeline.
    		channelPipeline.addLast(handlerEntry.getKey(),nettyHandler);
    	}
        
        Trace.info(this, "initChannel() started");
	}

}
