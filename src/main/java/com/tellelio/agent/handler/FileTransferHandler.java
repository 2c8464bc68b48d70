/*
 * Inbound handler for the file-transfer step. It forwards each read message unchanged. On any
 * pipeline exception it logs the error, reports the failure to DefaultListenerManager, closes an
 * open file and then closes the channel.
 */
package com.tellelio.agent.handler;

import com.tellelio.agent.listener.DefaultListenerManager;
import com.tellelio.agent.log.Trace;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * @Description:客户端文件传输
 */
public class FileTransferHandler extends ChannelInboundHandlerAdapter implements AgentHandler {


    protected volatile int byteRead;
    protected volatile long start = 0;
    protected RandomAccessFile randomAccessFile;
    protected File file;
    protected long fileSize = -1;




	@Override
	public void channelRead(ChannelHandlerContext channelHandlerContext, Object receiveMsg) throws Exception {
        channelHandlerContext.fireChannelRead(receiveMsg);
	}




	@Override
	public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable cause) {
		Trace.error(this, cause);
		DefaultListenerManager.processFail(cause);
        // randomAccessFile stays null until a file is opened, so the close is skipped then. A
        // failing close is only logged, so the channel still gets closed.
        if(randomAccessFile!=null){
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                Trace.error(this, e);
            }
        }
        channelHandlerContext.close();
	}

	@Override
	public void init(Map<String, Object> channelInitConfig) {

	}
}
