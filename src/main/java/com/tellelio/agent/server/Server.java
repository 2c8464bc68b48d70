package com.tellelio.agent.server;

/**
 * 服务器
 * 
 * 
 */
public interface Server extends Runnable {
}
