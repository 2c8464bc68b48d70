/*
 * Outbound counterpart of the decoder. Because it accepts Object, every outgoing message is
 * replaced by the single value requestIfpJson returns for it.
 */
package com.tellelio.agent.handler;

import com.tellelio.agent.util.IfpObjectConvertUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;
import java.util.Map;

/**
 * 功能描述:消息编码处理
 */
public class MsgEncoderHandler extends MessageToMessageEncoder<Object> implements AgentHandler{
    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, List<Object> out) throws Exception {
        out.add(IfpObjectConvertUtil.requestIfpJson(msg));
    }

    @Override
    public void init(Map<String, Object> channelInitConfig) {

    }
}
