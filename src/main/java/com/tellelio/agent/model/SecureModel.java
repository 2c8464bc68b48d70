/*
 * Handshake message. The client sends its token, and the agent's reply must have autoSuccess set
 * to true before the client sends any chunk.
 */
package com.tellelio.agent.model;

/**
 * 安全认证消息
 */
public class SecureModel implements MessageModel {

	private String token;

	private boolean autoSuccess;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isAutoSuccess() {
		return autoSuccess;
	}

	public void setAutoSuccess(boolean autoSuccess) {
		this.autoSuccess = autoSuccess;
	}
}
