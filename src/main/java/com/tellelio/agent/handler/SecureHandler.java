/*
 * Gates each connection behind a shared token. A SecureModel whose token equals the secureToken
 * property admits the channel into a static group shared by every handler instance and is echoed
 * back with autoSuccess true. A wrong or null token, or any other message from a channel not yet
 * in the group, gets a failing SecureModel reply and the connection is closed. Messages from
 * admitted channels go to the next handler.
 */
package com.tellelio.agent.handler;

import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.SecureModel;
import com.tellelio.agent.spring.PropertyPlaceholder;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.Map;

/**
 * 安全认证
 *
 */
public class SecureHandler extends ChannelInboundHandlerAdapter implements AgentHandler {

    /**
     * A DefaultChannelGroup drops channels as they close, so its size counts the admitted
     * connections still open across all pipelines.
     */
    static final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);


    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object receiveMsg) throws Exception {
        // A SecureModel with a wrong token closes even a channel that was already admitted.
        if (receiveMsg  instanceof SecureModel) {
            SecureModel secureModel = (SecureModel) receiveMsg;
            //密钥与配置的secureToken一致才通过认证
            if (null != secureModel.getToken() && secureModel.getToken().equals(PropertyPlaceholder.getProperty("secureToken"))) {
                //incomming connection
                Trace.info(this, "NEW TCP >" + channelHandlerContext.channel().remoteAddress());
                // This is logged before the add, so the count excludes this connection.
                Trace.info(this, "now connection count >" + channels.size());
                channels.add(channelHandlerContext.channel());
                secureModel.setAutoSuccess(true);
                channelHandlerContext.writeAndFlush(secureModel);
            } else {
                secureModel.setAutoSuccess(false);
                channelHandlerContext.writeAndFlush(secureModel);
                channelHandlerContext.close();
            }
        } else {
            //如果客户端无通道，说明还未通过认证。发送回错误的请求，并关闭连接
            if(!channels.contains(channelHandlerContext.channel())){
                SecureModel secureModel = new SecureModel();
                secureModel.setAutoSuccess(false);
                channelHandlerContext.writeAndFlush(secureModel);
                channelHandlerContext.close();
            }else{
                super.channelRead(channelHandlerContext, receiveMsg);
            }
        }

    }


    @Override
    public void init(Map<String, Object> channelInitConfig) {

    }

}
