/*
 * Starts every Server listed in the serverAgentConfig bean, each on its own thread. main calls
 * init before run because run gets its configuration through SpringUtil.
 */
package com.tellelio.agent.server;

import com.tellelio.agent.AgentInitializer;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.SpringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 启动配置中的所有Server, 每个Server运行在单独的线程中
 */
public class ServerManager {
	public static void main(String[] args) {
		init();
		run();
	}

	public static void run() {
		ServerAgentConfig serverAgentConfig = SpringUtil.getBean("serverAgentConfig",
				ServerAgentConfig.class);
		HashMap<String, Server> servers = serverAgentConfig.getServers();

		Iterator<Map.Entry<String, Server>> iterators = servers.entrySet().iterator();
		while (iterators.hasNext()) {
			Map.Entry<String, Server> handlerEntry = iterators.next();
			Server server = handlerEntry.getValue();
			// The threads are started and never joined, so run returns at once. They are created
			// from a non-daemon thread, so they keep the JVM alive.
			new Thread(server).start();
		}
	}

	private static void init() {
		AgentInitializer.init();
		Trace.debug(ServerManager.class, "redeployAction.do={}",
				PropertyPlaceholder.getProperty("redeployAction.do"));
	}
}
