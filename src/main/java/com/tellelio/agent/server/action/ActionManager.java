/*
 * Routes a request to a Spring bean action. The URI is cut to the part after the configured
 * serverName, that part is looked up as a property key to get the bean name, and the bean runs
 * against the caller's output message. Helpers convert between Map, JSON text, ByteBuf and
 * IfpMessage.
 */
package com.tellelio.agent.server.action;

import com.alibaba.fastjson.JSON;
import com.tellelio.agent.AgentInitializer;
import com.tellelio.agent.common.Constant;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.ByteBufUtils;
import com.tellelio.agent.util.IfpObjectConvertUtil;
import com.tellelio.agent.util.PrintUtil;
import com.tellelio.agent.util.SpringUtil;
import com.tellelio.agent.util.StringUtil;

import io.netty.buffer.ByteBuf;

import java.util.Map;

/**
 * ActionManager:Action管理, 根据uri映射, 将命令分发到Action
 * 
 * 
 */
public class ActionManager {
	/**
	 * 根据URI来获取具体的Action,然后执行Action
	 */
	public static int execute(String uri, Object inDataObj, IfpMessage outDataObj) {
		// uri-key映射
		String urlMappingKey =  searhUriMappingKey(uri);
		// An empty key means the URI was blank or did not contain serverName followed by "/".
		if (!StringUtil.hasText(urlMappingKey)) {
			return Constant.FAIL;
		}

		// 得到Action名称
		String actionName = getActionName(urlMappingKey);
		return execute(inDataObj, outDataObj, actionName);
	}

	public static int execute(Object inDataObj, IfpMessage outDataObj, String actionName) {
		if (StringUtil.hasText(actionName)) {
			Action action = SpringUtil.getBean(actionName);
			if (null != action) {
				// The bean is shared, and setOutIfpMsg stores per-call state on it, so the lock
				// stops concurrent requests from writing into each other's output message.
				synchronized (action) {
					try {
						((AbstractAction) action).setOutIfpMsg(outDataObj);
						return action.execute(tryConvertInMsg(inDataObj));
					} catch (Exception e) {
						Trace.error(ActionManager.class, e);
						return Constant.FAIL;
					}  
				}
			} 
		}
		return Constant.FAIL;
	}

	public static String getActionName(String uriMappingKey) {
		return PropertyPlaceholder.getProperty(uriMappingKey);
	}

	/**
	 * 取得真正的URI
	 */
	public static String searhUriMappingKey(String uri) {
		if (StringUtil.hasText(uri)) {
			String serverName = PropertyPlaceholder.getProperty("serverName");
			if (uri.contains(serverName)) {
				// Example: with serverName "ifp-agent" and uri "/ifp-agent/redeployAction.do?x=1",
				// the match is at index 1 and startIndex is 1 + 10 = 11. Cutting up to "?" gives
				// "redeployAction.do".
				int serverNameIndex = uri.indexOf(serverName + "/");
				if (-1 != serverNameIndex) {
					int startIndex = serverNameIndex + (serverName + "/").length();
					if (uri.contains("?")) {
						int endIndex = uri.indexOf("?");
						return uri.substring(startIndex, endIndex);
					} else {
						return uri.substring(startIndex);
					}
				}
			}
		}
		return "";
	}

	public static IfpMessage convertToIfpMsg(String recvieJson) {
		Object msg = IfpObjectConvertUtil.convertIfpJson(recvieJson);
		if (msg instanceof IfpMessage) {
			return (IfpMessage) msg;
		} else {
			return null;
		}
	}
	
	/**
	 * The map is first rendered as IfpMessage JSON and then parsed, so a map that does not parse
	 * into an IfpMessage yields null.
	 */
	public static IfpMessage convertToIfpMsg(Map recvieMap) {
		String msg = IfpObjectConvertUtil.requestIfpJson(recvieMap);
		return convertToIfpMsg(msg);
	}

	public static String convertIfpJson(IfpMessage ifpMsg) {
		if (null == ifpMsg) {
			return "";
		} else {
			return JSON.toJSONString(ifpMsg);
		}
	}
	/**
	 * 如果是ByteBuf, 尝试转换为IfpMessage, 否则原样返回
	 */
	public static Object tryConvertInMsg(Object inDataObj) {
		if (inDataObj instanceof ByteBuf) {
			IfpMessage msg = ActionManager
					.convertToIfpMsg(ByteBufUtils.byteBufToString((ByteBuf) inDataObj));

			// When decoding fails, the raw ByteBuf is returned unchanged, and
			// AbstractAction.execute(Object) then rejects it with FAIL.
			if (null != msg) {
				return msg;
			}
		}
		return inDataObj;
	}

	public static void main(String[] args) {
		AgentInitializer.init();
		String uri = "/ifp-agent/redeployAction.do";
		PrintUtil.println(searhUriMappingKey(uri));
	}
}
