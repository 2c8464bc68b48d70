/*
 * Fans the outcome of an operation out to listeners held in the Spring bean "agentConfig". Each
 * call reads the global listener map, and the per-app overloads also read a per-app map looked up
 * by a key built from the container address, backup time and app name. Each listener is chosen by
 * instanceof, so a listener that implements several interfaces receives only the callback matching
 * the outcome. processDone maps a Netty ChannelFuture onto one of these outcomes. A listener that
 * throws ends the loop and the exception reaches the caller.
 */
package com.tellelio.agent.listener;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.ChannelFuture;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 默认异步监听处理工作类</br>
 */
public class DefaultListenerManager {

	/**
	 * Parameter order differs from key order: ip "h", port "8080", time "t1" and app "demo" give
	 * "h:8080/t1/demo".
	 */
	private static String coverKey(String fileBackupTime,String appName,String containerIp,String containerPort) {
		return containerIp+ ":" +containerPort+"/"+fileBackupTime+"/"+appName;
	}
	
	/**
	 * 指令处理完成
	 */
	public static void processSuccess() {
		// 全局的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getGlobalListeners();
		// A null global map ends the call with no callbacks.
		if (null == listeners || listeners.size() < 0) {
			return;
		}
		Iterator<Map.Entry<String, AgentListener>> iterators = listeners
				.entrySet().iterator();
		while (iterators.hasNext()) {
			Map.Entry<String, AgentListener> listenerEntry = iterators.next();
			AgentListener listener = listenerEntry.getValue();
			if (listener instanceof SucessListener) {
				((SucessListener) listener).onSucess();
			}
		}								
	}
	
	/**
	 * 指令处理完成
	 */
	public static void processSuccess(String fileBackupTime,String appName,
			String containerIp,String containerPort) {
		// Global listeners are notified first, then the app's own listeners.
		processSuccess();		
		// 单个的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getSingleAppListener(coverKey(fileBackupTime,appName,containerIp,containerPort));
		// A null or empty per-app map means no app-specific callbacks; the global ones have
		// already run.
		if (null != listeners && listeners.size() > 0) {
			Iterator<Map.Entry<String, AgentListener>> iterators = listeners
					.entrySet().iterator();
			while (iterators.hasNext()) {
				Map.Entry<String, AgentListener> listenerEntry = iterators.next();
				AgentListener listener = listenerEntry.getValue();
				if (listener instanceof SucessListener) {
					((SucessListener) listener).onSucess();
				}
			}				
		}
	}
	
	/**
	 * 指令处理异常
	 */
	public static void processFail(Throwable failException) {
		// 全局的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getGlobalListeners();
		if (null == listeners || listeners.size() < 0) {
			return;
		}
		Iterator<Map.Entry<String, AgentListener>> iterators = listeners
				.entrySet().iterator();
		while (iterators.hasNext()) {
			Map.Entry<String, AgentListener> listenerEntry = iterators.next();
			AgentListener listener = listenerEntry.getValue();
			if (listener instanceof FailListener) {
				((FailListener) listener).onFail(failException);
			}
		}											
	}
	
	/**
	 * 指令异常
	 */
	public static void processFail(String fileBackupTime,String appName,
			String containerIp,String containerPort,Throwable failException) {
		// As with success, global failure listeners run before the per-app ones, and both receive
		// the same Throwable.
		processFail(failException);		
		// 单个的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getSingleAppListener(coverKey(fileBackupTime,appName,containerIp,containerPort));
		if (null != listeners && listeners.size() > 0) {
			Iterator<Map.Entry<String, AgentListener>> iterators = listeners
					.entrySet().iterator();
			while (iterators.hasNext()) {
				Map.Entry<String, AgentListener> listenerEntry = iterators.next();
				AgentListener listener = listenerEntry.getValue();
				if (listener instanceof FailListener) {
					((FailListener) listener).onFail(failException);
				}
			}				
		}
	}
	
	/**
	 * 指令处理取消
	 */
	public static void processCancel() {
		// 全局的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getGlobalListeners();
		if (null == listeners || listeners.size() < 0) {
			return;
		}
		Iterator<Map.Entry<String, AgentListener>> iterators = listeners
				.entrySet().iterator();
		while (iterators.hasNext()) {
			Map.Entry<String, AgentListener> listenerEntry = iterators.next();
			AgentListener listener = listenerEntry.getValue();
			if (listener instanceof CancelListener) {
				((CancelListener) listener).onCancel();
			}
		}							
	}	
	
	/**
	 * 指令取消
	 */
	public static void processCancel(String fileBackupTime,String appName,
			String containerIp,String containerPort) {
		// Global cancel listeners run first, then any registered under the per-app key.
		processCancel();		
		// 单个的
		Map<String, AgentListener> listeners = SpringUtil
				.getBean("agentConfig", AgentConfig.class)
				.getSingleAppListener(coverKey(fileBackupTime,appName,containerIp,containerPort));
		if (null != listeners && listeners.size() > 0) {
			Iterator<Map.Entry<String, AgentListener>> iterators = listeners
					.entrySet().iterator();
			while (iterators.hasNext()) {
				Map.Entry<String, AgentListener> listenerEntry = iterators.next();
				AgentListener listener = listenerEntry.getValue();
				if (listener instanceof CancelListener) {
					((CancelListener) listener).onCancel();
				}
			}				
		}
	}	
	
	/**
	 * The checks run in order, so a completed successful future means success, a cancelled one
	 * means cancel, and anything else is a failure reported with its cause.
	 */
	public static void processDone(ChannelFuture channelFuture){
		if (channelFuture.isSuccess()) {
			processSuccess();
		}else if(channelFuture.isCancelled()) {
			processCancel();
		}else {
			processFail(channelFuture.cause());
		}
	}
	
	/**
	 * Same mapping as the global form, but each branch also notifies the listeners stored for this
	 * app's key.
	 */
	public static void processDone(ChannelFuture channelFuture,String fileBackupTime,String appName,
			String containerIp,String containerPort){
		if (channelFuture.isSuccess()) {
			processSuccess(fileBackupTime,appName,containerIp,containerPort);
		}else if(channelFuture.isCancelled()) {
			processCancel(fileBackupTime,appName,containerIp,containerPort);
		}else {
			processFail(fileBackupTime,appName,containerIp,containerPort,channelFuture.cause());
		}
	}
}
