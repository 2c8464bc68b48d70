/*
 * Marks Netty handlers that the agent pipeline builds from configuration, each one taking the
 * initializer's config map.
 */
package com.tellelio.agent.handler;

import io.netty.channel.ChannelHandler;

import java.io.Serializable;
import java.util.Map;

/**
 * 功能描述:agent 处理器接口
 */
public interface AgentHandler extends ChannelHandler,Serializable{

    public void init(Map<String, Object> channelInitConfig);
}
