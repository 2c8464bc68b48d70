/*
 * Runs an HTTP server whose port and channel configuration are set through setters before run is
 * called. run delegates to bind, which starts a Netty boss group to accept connections and a
 * worker group for their I/O. It then installs an HttpServerChannelInitializer for new connections
 * and blocks until the server channel closes.
 */
package com.tellelio.agent.server.http;

import com.tellelio.agent.handler.AgentChannelInitializer;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.server.Server;
import com.tellelio.agent.server.handler.http.HttpServerChannelInitializer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.Map;

public class HttpAgentServer implements Server {

	private int httpServerPort;
	
	protected Map<String, Object> channelInitConfig;
	
	public int getHttpServerPort() {
		return httpServerPort;
	}

	public void setHttpServerPort(int httpServerPort) {
		this.httpServerPort = httpServerPort;
	}

	public Map<String, Object> getChannelInitConfig() {
		return channelInitConfig;
	}

	public void setChannelInitConfig(Map<String, Object> channelInitConfig) {
		this.channelInitConfig = channelInitConfig;
	}

	/**
	 * Blocks the calling thread for the server's whole lifetime; the finally block releases both
	 * thread groups whether binding fails or the channel later closes.
	 */
	public void bind(int serverPort) throws Exception {
		// 配置服务端的NIO线程组
        Trace.info(this, "start...");

        EventLoopGroup bossGroup = new NioEventLoopGroup();
        EventLoopGroup workerGroup = new NioEventLoopGroup(); 
        try {
            ServerBootstrap serverBootstrap = new ServerBootstrap()
            .group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
            .option(ChannelOption.SO_BACKLOG, 1024)
            .childHandler(newChannelInitializer());
            
            Trace.info(this, "bind serverPort:{}", serverPort);
            ChannelFuture channelFuture = serverBootstrap.bind(serverPort).sync();
            Trace.info(this, "started");
            // Waits here until the server channel closes.
            channelFuture.channel().closeFuture().sync();
            
		} finally {
	        bossGroup.shutdownGracefully();
	        workerGroup.shutdownGracefully();
	    }
	}

	/**
	 * 通道的初始化类
	 */
	protected AgentChannelInitializer newChannelInitializer() {
		// Reads channelInitConfig at bind time, so setChannelInitConfig must be called before run;
		// subclasses can override this to supply a different pipeline.
		return new HttpServerChannelInitializer(channelInitConfig);
	}

	@Override
	public void run() {
		try {
			// If the port was never set it is 0, which lets the operating system pick a free port.
			bind(httpServerPort);
		} catch (Exception e) {
			// Failures are only logged, so a caller running this on a thread sees a normal return.
			Trace.error(this, e);
		}
	}

}
