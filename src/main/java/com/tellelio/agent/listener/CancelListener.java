/*
 * Callback for cancelled requests; DefaultListenerManager selects it with an instanceof check.
 */
package com.tellelio.agent.listener;

/**
 * 消息请求取消
 */
public interface CancelListener extends AgentListener{
    public void onCancel();
}
