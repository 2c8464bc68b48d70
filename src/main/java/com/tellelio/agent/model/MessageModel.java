package com.tellelio.agent.model;

import java.io.Serializable;

/**
 * 消息模式
 */
public interface MessageModel extends Serializable {

	/** 消息的内容为json字符串 */
	public static final String MESSAGE_TYPE_JSON = "J";
	
	/** 消息的内容为SecureModel */
	public static final String MESSAGE_TYPE_SECURE_MODEL = "MESSAGE_TYPE_SECURE_MODEL";
	
	/** 消息的内容为文件请求 */
	public static final String MESSAGE_TYPE_REQUEST_FILE = "MESSAGE_TYPE_REQUEST_FILE";
	
	/** 消息的内容为文件响应 */
	public static final String MESSAGE_TYPE_RESPONSE_FILE = "MESSAGE_TYPE_RESPONSE_FILE";
}
