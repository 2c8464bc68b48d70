/*
 * Netty's serializing ObjectEncoder, made listable in the agent handler map; init needs nothing.
 */
package com.tellelio.agent.handler;

import io.netty.handler.codec.serialization.ObjectEncoder;

import java.util.Map;

/**
 * @Description: 将此类继承需要使用netty 中的编码类
 */
public class ObjectEncoderHandler extends ObjectEncoder implements AgentHandler {

    @Override
    public void init(Map<String, Object> channelInitConfig) {

    }
}
