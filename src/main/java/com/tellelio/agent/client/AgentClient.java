/*
 * Connects to a remote agent server over Netty and blocks until the channel closes, retrying
 * failed connections at a configured interval. The timeout and interval come from the Spring bean
 * agentConfig when the object is built, and host, port and a channel-init map come from the
 * constructors or setters. setChannelInitConfig takes the writer and callback listeners out of
 * that map. connect then reports progress to the writer and polls the deploy listener for
 * cancellation. run lets the client be handed to a Thread, as ClientManager does.
 */
package com.tellelio.agent.client;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.client.handler.ClientChannelInitializer;
import com.tellelio.agent.common.Constant;
import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.listener.AgentListener;
import com.tellelio.agent.listener.DefaultFileTransferListener;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.util.SpringUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.Writer;
import java.util.Map;

public class AgentClient implements Runnable {

    /**
     * connectInterval is the sleep in milliseconds between attempts; connectTimeout divided by it
     * gives the retry limit used in connect.
     */
    private int connectTimeout = 0;
    private int connectInterval = 0;

    private String serverHost;

    private int serverPort;

    @Deprecated
    private RequestFileModel requestFile;

    @Deprecated
    private Writer writer;

    /**
     * 添加handler时需要的配置
     **/
    private Map<String, Object> channelInitConfig;

    /**
     * 部署监听器
     */
    private Map<String, AgentListener> callbackListeners;

    public Map<String, AgentListener> getCallbackListeners() {
        return callbackListeners;
    }

    public void setCallbackListeners(Map<String, AgentListener> callbackListeners) {
        this.callbackListeners = callbackListeners;
    }

    public Map<String, Object> getChannelInitConfig() {
        return channelInitConfig;
    }

    /**
     * The map must be non-null because it is read at once. A writer or listener map found in it
     * overwrites the field, while an absent entry leaves the earlier value in place. The same map
     * is later handed to AgentChannelInitializer.
     */
    public void setChannelInitConfig(Map<String, Object> channelInitConfig) {
        this.channelInitConfig = channelInitConfig;

        Writer fileWriter = (Writer) this.channelInitConfig.get(Constant.FileTransferHandler_writer);
        if (null != fileWriter) {
            setWriter(fileWriter);
        }

        @SuppressWarnings("unchecked")
        Map<String, AgentListener> callbackListeners = (Map<String, AgentListener>) this.channelInitConfig.get(Constant.FileTransferHandler_callbackListeners);
        if (null != callbackListeners) {
            setCallbackListeners(callbackListeners);
        }
    }

    @Deprecated
    public Writer getWriter() {
        return writer;
    }

    @Deprecated
    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public AgentClient() {
        // Needs the agentConfig bean to be obtainable through SpringUtil; keys that are absent
        // fall back to 0.
        AgentConfig agentConfig = SpringUtil.getBean("agentConfig", AgentConfig.class);
        this.connectTimeout = agentConfig.getInt("connectTimeout", 0);
        this.connectInterval = agentConfig.getInt("connectInterval", 0);
    }

    public AgentClient(String serverHost, int serverPort) {
        this();
        this.serverHost = serverHost;
        this.serverPort = serverPort;
    }

    public AgentClient(String serverHost, int serverPort, Map<String, Object> channelInitConfig) {
        this(serverHost, serverPort);
        setChannelInitConfig(channelInitConfig);
    }

    @Deprecated
    public AgentClient(String serverHost, int serverPort, RequestFileModel requestFile) {
        this(serverHost, serverPort);
        this.requestFile = requestFile;
    }

    @Deprecated
    public AgentClient(String serverHost, int serverPort, RequestFileModel requestFile, Writer writer) {
        this(serverHost, serverPort, requestFile);
        this.writer = writer;
    }

    @Deprecated
    public void connect(int serverPort, String serverHost, RequestFileModel requestFile, Writer writer) throws Exception {
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap.group(group).channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ClientChannelInitializer(requestFile, writer));

            // 发起异步连接操作
            ChannelFuture channelFuture = bootstrap.connect(serverHost, serverPort).sync();
            // 等待客户端链路关闭
            channelFuture.channel().closeFuture().sync();
        } finally {
            // Each call owns its event loop group, so the group is released whatever the outcome.
            group.shutdownGracefully();
        }
    }

    public void connect(int serverPort, String serverHost) throws Exception {

        // The listener stored under "DeployListener" is polled before every attempt; without one,
        // a DefaultFileTransferListener is used.
        AgentListener agentListener = null == this.getCallbackListeners() ? null : this.getCallbackListeners().get(Constant.DEPLOY_LISTENER);
        if (null == agentListener) {
            agentListener = new DefaultFileTransferListener();
        }
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Bootstrap bootstrap = new Bootstrap();
            bootstrap
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(64, 2048, 1048576))
                    .handler(new AgentChannelInitializer(channelInitConfig));
            ChannelFuture channelFuture = null;
            int retryTime = 0;
            // Each pass checks for cancellation and then makes one blocking attempt. The loop ends
            // on cancellation, after a session closes, or by rethrowing once retries run out.
            while (true) {
                // Cancellation is only seen between attempts; a session that is already connected
                // runs until its channel closes.
                if (agentListener.getStatus() == Constant.CANCEL) {
                    if (null != writer) {
                        writer.write("部署被取消\r\n");
                        writer.flush();
                    }
                    break;
                }
                try {
                    // The counter is raised before connecting, so the first failure compares 1
                    // against the limit.
                    retryTime++;
                    // 发起异步连接操作
                    channelFuture = bootstrap.connect(serverHost, serverPort).sync();
                    // 等待客户端链路关闭
                    channelFuture.channel().closeFuture().sync();
                    // Reached only once the channel has closed, so one complete session ends the
                    // method without reconnecting.
                    break;
                } catch (Exception e) {
                    // With connectTimeout 30000 and connectInterval 5000 the limit is 6. Failures
                    // on attempts 1 to 6 sleep and retry, and a failure on attempt 7 is rethrown,
                    // which gives at most seven attempts.
                    if (retryTime > (connectTimeout / connectInterval)) {
                        if (null != writer) {
                            writer.write(serverHost + "上的agent servers连接失败\r\n");
                            writer.flush();
                        }
                        throw e;
                    } else {
                        if (null != writer) {
                            writer.write(serverHost + "上的agent servers连接不上，请检测目标机器上是否正确安装并启动agent，"
                                    + (connectInterval / 1000) + "秒后重试\r\n");
                            writer.flush();
                        }
                        Thread.currentThread().sleep(connectInterval);
                    }

                }
            }
        } catch (Exception e) {
            // Catches the rethrown connection failure as well as any writer IOException, so
            // connect normally returns without throwing. The listener is set to FAIL only while
            // its status is still UNKNOW, so a status that is already set, such as CANCEL, is
            // kept.
            Trace.error(this, e);
            if (Constant.UNKNOW == agentListener.getStatus()) {
                agentListener.setStatus(Constant.FAIL);
            }
        } finally {
            group.shutdownGracefully();
        }
    }

    public void run() {
        try {
            // Uses the host and port from the fields; since run cannot declare exceptions,
            // anything connect still throws is only logged.
            this.connect(serverPort, serverHost);
        } catch (Exception e) {
            Trace.error(this, e);
        }

    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    @Deprecated
    public RequestFileModel getRequestFile() {
        return requestFile;
    }

    @Deprecated
    public void setRequestFile(RequestFileModel requestFile) {
        this.requestFile = requestFile;
    }
}
