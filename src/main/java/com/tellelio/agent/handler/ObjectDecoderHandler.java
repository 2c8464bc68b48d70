/*
 * Adds the AgentHandler contract; its implicit constructor uses the allow-list resolver.
 */
package com.tellelio.agent.handler;

import java.util.Map;

/**
 * @Description: 将此类继承需要使用netty 中的解码类
 */
public class ObjectDecoderHandler extends ObjectDecoder  implements AgentHandler{

    @Override
    public void init(Map<String, Object> channelInitConfig) {

    }
}
