/*
 * Message model made of two string-keyed maps, a header and a body, each starting as an empty
 * HashMap. The setters replace a map rather than copying entries into it.
 */
package com.tellelio.agent.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息: header(type等) 与 body(内容)
 */
public class IfpMessage implements MessageModel {

	private Map<String, Object> header = new HashMap<String, Object>();

	private Map<String, Object> body = new HashMap<String, Object>();

	public Map<String, Object> getHeader() {
		return header;
	}

	public void setHeader(Map<String, Object> header) {
		this.header = header;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	public void setBody(Map<String, Object> body) {
		this.body = body;
	}
}
