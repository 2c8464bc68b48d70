/*
 * Client side of a chunked file upload over a Netty channel. On connect it sends a SecureModel
 * carrying the configured token, and once the server accepts, it reads the requested file from its
 * start position and sends the first chunk. Each ResponseFileModel returned reports progress and
 * the offset of the next chunk, which is read and sent in turn until a response marks the end;
 * then the success listeners are told and the channel closes. Chunk sizes come from a per-thread
 * Netty adaptive buffer handle, and requestFile and writer must be set, by setters or init, before
 * the channel is active.
 */
package com.tellelio.agent.client.handler;

import com.tellelio.agent.common.Constant;
import com.tellelio.agent.listener.DefaultListenerManager;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.model.SecureModel;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.FileUtil;

import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.RecvByteBufAllocator.Handle;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Map;

/**
 * <p>
 * 	文件定向传输处理器
 * </p>
 */
public class FileTransferHandler extends com.tellelio.agent.handler.FileTransferHandler{
	/**
	 * Chunk sizes stay between 64 bytes and 512 KiB, starting from a guess of 2048 bytes; one
	 * allocator serves all threads, but each thread gets its own handle.
	 */
	private AdaptiveRecvByteBufAllocator adaptiveRecvByteBufAllocator = new AdaptiveRecvByteBufAllocator(64, 2048, 512 * 1024);  
	private ThreadLocal<Handle> readBufHandle = new ThreadLocal<Handle>();
	private  Writer writer ;
	/**
	 * 调用计数, 用于控制结果记录的写出频率
	 */
	private int loop = 0;
	private RequestFileModel requestFile;
	private  int minReadBufferSize;
	public Writer getWriter() {
		return writer;
	}
	public void setWriter(Writer writer) {
		this.writer = writer;
	}
	public int getMinReadBufferSize() {
		return minReadBufferSize;
	}

	public void setMinReadBufferSize(int minReadBufferSize) {
		this.minReadBufferSize = minReadBufferSize;
	}
	
	public RequestFileModel getRequestFile() {
		return requestFile;
	}
	public void setRequestFile(RequestFileModel requestFile) {
		this.requestFile = requestFile;
	}
	
	private Handle getHandle (){
		// The handle is created lazily per thread and then kept, so what it learned from earlier
		// chunks on that thread shapes the next guess.
		Handle handle = readBufHandle.get();
        if (null == handle){
        	readBufHandle.set(adaptiveRecvByteBufAllocator.newHandle());
        	handle = readBufHandle.get();
        }
        return handle;
	}
	
	/**
	 * 连接建立成功时发送确认码给服务端
	 */
	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		SecureModel secure = new SecureModel();
		// The token is the secret shared with the agent (secureToken); requestFile must be set
		// before the channel becomes active.
		secure.setToken(PropertyPlaceholder.getProperty("secureToken"));
		ctx.writeAndFlush(secure);
		Trace.info(this, "文件传输开始"+requestFile.getWarbackupTime());
	}

	@Override
	public void init(Map<String, Object> channelInitConfig) {
		super.init(channelInitConfig);
		// Missing keys or values of the wrong type are ignored, leaving any writer or request file
		// set earlier through the setters in place.
		Object confWriter = channelInitConfig.get(Constant.FileTransferHandler_writer);
		if(null!=confWriter && confWriter  instanceof Writer ){
			this.setWriter((Writer) confWriter);
		}
		Object confRequestFile = channelInitConfig.get(Constant.FileTransferHandler_requestFile);
		if(null!= confRequestFile && confRequestFile  instanceof RequestFileModel ){
			this.setRequestFile((RequestFileModel) confRequestFile);
		}
	}

	/**
	 * 每读取一段数据服务端都将发送响应消息,如果是服务端发过来的,将执行这个方法
	 */
	@Override
	public void channelRead(ChannelHandlerContext channelHandlerContext,
			Object receiveMsg) throws Exception {
		Trace.info(this, "文件分段传输开始");
		if (receiveMsg instanceof SecureModel) {
			// A refused handshake (another secureToken) is reported to the fail listeners.
			if (!((SecureModel) receiveMsg).isAutoSuccess()) {
				exceptionCaught(channelHandlerContext, new Exception("agent认证失败"));
				return;
			}
			Trace.debug(this, "文件传输开始22, 已完成:0.00%"+ requestFile.toString());
	        // The first chunk uses the handle's guess without feedback (argument 0), e.g. 2048
	        // bytes on a new handle; the file is reopened for every chunk and closed in the
	        // finally block.
	        try {
	        	/**随机访问文件 只读**/
	        	randomAccessFile = new RandomAccessFile(requestFile.getFile(), "r");
	        	/**定位到请求文件的起始位**/
	        	randomAccessFile.seek(requestFile.getStarPos());
	        	/**要读的长度**/
	        	byte[] bytes = new byte[getReadByteLength(0)];
	        	/**如果能读到数据**/
	        	if ((byteRead =  randomAccessFile.read(bytes)) != -1) {
	        		/**设置请求消息的实体的内容**/
	        		requestFile.setEndPos(byteRead);
	        		// EndPos holds the count of bytes read, not an absolute offset; the server
	        		// writes only that many bytes of the array.
	        		requestFile.setBytes(bytes);
	        		requestFile.setFile_size(randomAccessFile.length());
	        		channelHandlerContext.writeAndFlush(requestFile);
	        	}else{
	        		Trace.info(this,"文件已经读完");
	        		// An empty file is sent as an empty request, so the agent creates it and
	        		// answers that it is complete.
	        		requestFile.setEndPos(0);
	        		requestFile.setBytes(new byte[0]);
	        		requestFile.setFile_size(randomAccessFile.length());
	        		channelHandlerContext.writeAndFlush(requestFile);
				}
	        } catch (IOException e) {
				// Open, seek or read errors reach the fail listeners through exceptionCaught, and
				// the file is still closed.
				exceptionCaught(channelHandlerContext, e);
			}finally {
				if(null != randomAccessFile){
					randomAccessFile.close();
				}
			}
	    } else if (receiveMsg instanceof ResponseFileModel){
		    /**服务端返回传输进度时执行这部分代码**/
	    	ResponseFileModel response = (ResponseFileModel) receiveMsg;
	    	String log = "传到"+requestFile.getContainerIp()+":"+ requestFile.getContainerPort()+"的文件:"+requestFile.getFile().getAbsolutePath()+" 传输已完成:" + response.getProgress() + "%"; 
	    	Trace.info(this, log);
	    	printMsgByLoop(log);
	    	if(100 == response.getProgress()){
	    		// The 100% line is written regardless of the counter; an IOException here is not
	    		// caught and leaves channelRead.
	    		FileUtil.writeMsgToFile(log,writer);
	    	}
	    	// Only a response marked as end finishes the transfer; reaching 100% progress alone
	    	// closes nothing.
	    	if(response.isEnd()){
	    		/**关闭本地文件**/
	    		randomAccessFile.close();
	    		/**发送传送记录**/
	    		DefaultListenerManager.processSuccess(response.getFileBackupTime(),response.getAppName(),response.getContainerIp(), response.getContainerPort());
	    		/**传输完成,关闭客户端连接**/
	    		channelHandlerContext.close();
	    	}else{
				    /**从服务端响应中获取下一段的起始位**/
		    	start = response.getStart();
		    	// A start of -1 sends nothing further and leaves the channel open.
		    	if(start != -1){
		    		try {
		    			/**随机访问文件 只读**/
			    		randomAccessFile = new RandomAccessFile(requestFile.getFile(), "r");
		    			/**从服务器接受到的消息中获取了要读的起始位**/
		    			randomAccessFile.seek(start);
		            	/**要读的长度**/
			    		int remainLength = (int) Math.min(randomAccessFile.length()-  start, Integer.MAX_VALUE);
			    		// The remaining length is reported to the handle as the size just read,
			    		// letting it adjust its next guess within 64 bytes to 512 KiB.
			    		int sendLength = getReadByteLength(remainLength);
			    		// Chunks never exceed what is left: with 1000 bytes remaining and a guess
			    		// of 2048, a 1000-byte array is sent.
			    		if (remainLength < sendLength) {
			    			sendLength = remainLength;
						}
			            // If start equals the file length the array is empty, read returns 0
			            // rather than -1, and the remaining-length check sends the transfer to the
			            // failure branch.
			            byte[] bytes = new byte[sendLength];
		        		/**如果能读到数据**/
			        	if ((byteRead = randomAccessFile.read(bytes)) != -1 && (randomAccessFile.length()- start) > 0) {
			        		/**设置请求消息的实体的内容**/
			        		requestFile.setEndPos(byteRead);
			        		requestFile.setBytes(bytes);
			            	try {
			    	    		// A failure thrown here is reported straight to the fail
			    	    		// listeners, not via exceptionCaught.
			    	    		channelHandlerContext.writeAndFlush(requestFile);
							} catch (Exception e) {
				        		DefaultListenerManager.processFail(response.getFileBackupTime(),response.getAppName(),response.getContainerIp(), response.getContainerPort(),e);
								Trace.error(this, e);
							}
			        	}else{
			        		/**文件读取异常,立即关闭客户端连接**/
			        		DefaultListenerManager.processFail(response.getFileBackupTime(),response.getAppName(),response.getContainerIp(), response.getContainerPort(), new Exception("文件读取异常, 强制退出"));
			        		channelHandlerContext.close();
			        	}
					}finally{
						if(null != randomAccessFile){
							randomAccessFile.close();
						}
					}
		    	}
	    	}
	    }else{
	    	super.channelRead(channelHandlerContext, receiveMsg);
	    }
	}
	
	private int getReadByteLength(int receiveLength){
		// A length of 0 or less gives no feedback, so the current guess is returned as is; a
		// positive one is recorded as both attempted and actual read size first.
		Handle newHandle = getHandle();
    	if(0<receiveLength){
    		newHandle.attemptedBytesRead(receiveLength);
    		newHandle.lastBytesRead(receiveLength);
    	}
		int sendLength = newHandle.guess();
		Trace.debug(this, "下次读{}byte", sendLength);
		return sendLength;
	}
	
	/**
	 * 每调用4次将消息写入一次结果记录
	 * @param msg
	 */
	public void printMsgByLoop(String msg){
		// Starting from 0, calls one to three raise loop to 3 and the fourth writes and resets it;
		// a failed write is only logged and still resets the counter.
		if(loop >=3){
			try {
				FileUtil.writeMsgToFile(msg,writer);
			} catch (IOException e) {
				Trace.error(this, e);
			}
			loop = 0;
		}else{
			loop++;
		}
	}

	/**
	   * 在处理过程中引发异常时被调用, 通知失败监听器
	   * @param channelHandlerContext
	   * @param cause
	   */
	@Override
	public void exceptionCaught(ChannelHandlerContext channelHandlerContext, Throwable cause){
		// Backup time, app name and container come from requestFile, so it must be set before any
		// error arrives; the parent handler then receives the cause.
		DefaultListenerManager.processFail(requestFile.getWarbackupTime(),requestFile.getAppName(),requestFile.getContainerIp(), requestFile.getContainerPort(),cause);
		super.exceptionCaught(channelHandlerContext, cause);
	}

}
