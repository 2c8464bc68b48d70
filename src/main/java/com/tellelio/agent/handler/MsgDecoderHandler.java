/*
 * Turns each inbound String into an object through IfpObjectConvertUtil.convertIfpJson, emitting
 * one result per message. Messages that are not Strings pass through untouched.
 */
package com.tellelio.agent.handler;

import com.tellelio.agent.util.IfpObjectConvertUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;
import java.util.Map;

public class MsgDecoderHandler extends MessageToMessageDecoder<String>  implements AgentHandler{




    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, String message, List<Object> out) throws Exception {
        // An exception thrown by the conversion escapes decode, and Netty reports it through
        // exceptionCaught.
        Object outobj = IfpObjectConvertUtil.convertIfpJson(message);
        out.add(outobj);
    }

    @Override
    public void init(Map<String, Object> channelInitConfig) {

    }
}
