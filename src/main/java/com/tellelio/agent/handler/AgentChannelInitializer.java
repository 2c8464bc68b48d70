/*
 * Builds each new channel's pipeline from configuration. Netty calls initChannel when a channel is
 * registered; it reads the handler map from the agentConfig bean, fetches each handler bean by
 * name, initializes it with the shared channelInitConfig and appends it in map order. Subclasses
 * can override getHandlers to supply another map.
 */
package com.tellelio.agent.handler;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 通道的初始化类
 *
 */
public class AgentChannelInitializer extends ChannelInitializer<Channel> {
    /**
     * Every channel this initializer sets up shares this list, so it collects the handlers of all
     * channels, not just the latest.
     */
    protected ArrayList<AgentHandler> registryHandlers = new ArrayList<>();
    protected Map<String, Object> channelInitConfig;

    public Map<String, Object> getChannelInitConfig() {
        return channelInitConfig;
    }

    public void setChannelInitConfig(Map<String, Object> channelInitConfig) {
        this.channelInitConfig = channelInitConfig;
    }

    public AgentChannelInitializer(){
        super();
    }

    public AgentChannelInitializer(Map<String, Object> channelInitConfig){
        super();
        this.channelInitConfig = channelInitConfig;
    }
	protected void initChannel(Channel channel) throws Exception {
		Trace.info(this, "initChannel() start...");
		ChannelPipeline channelPipeline = channel.pipeline();
		//从AgentConfig获得处理器对象
		Map<String,String> serverHandlers = getHandlers();
		Iterator<Map.Entry<String,String>> iterators = serverHandlers.entrySet().iterator();
		while (iterators.hasNext()){
			Map.Entry<String,String> handlerEntry = iterators.next();
			// Each lookup must yield a fresh instance unless the handler is sharable, because
			// Netty rejects adding a non-sharable handler instance to a second pipeline.
			AgentHandler nettyHandler = SpringUtil.getBean(handlerEntry.getValue());
			nettyHandler.init(channelInitConfig);
			registryHandlers.add(nettyHandler);
			//由于处理类是顺序依次执行的，这里添加到最后
			channelPipeline.addLast(handlerEntry.getKey(),nettyHandler);
		}
		Trace.info(this, "initChannel() started");

}

	/**
	 * 处理器: pipeline名称 -> handler bean名称, 按顺序添加
	 */
	protected Map<String, String> getHandlers() {
		return SpringUtil.getBean("agentConfig", AgentConfig.class).getHandlers();
	}
}
