/*
 * Test helpers that start the agent's servers once per JVM and wait for ports to accept
 * connections; other test classes call start, freePort and waitForPort before they talk to the
 * agent.
 */
package com.tellelio.agent.server;

import com.tellelio.agent.spring.PropertyPlaceholder;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ServerManagerTest {

	/** 与ServerManager.main一样启动一次所有Server, 并等待http端口可连接 */
	public static synchronized void start() throws Exception {
		// A null httpServerPort is the cue to run ServerManager.main; once it is set, later calls
		// only wait for the port.
		if (null == PropertyPlaceholder.getProperty("httpServerPort")) {
			ServerManager.main(new String[0]);
		}
		waitForPort(Integer.parseInt(PropertyPlaceholder.getProperty("httpServerPort")));
	}

	/** 一个当前空闲的端口 */
	public static int freePort() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	public static void waitForPort(int port) throws Exception {
		// Throws after 102 failed connection attempts (i = 0 to 101), about 10 seconds of 100 ms
		// sleeps.
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void listensOnTheConfiguredHttpPort() throws Exception {
		start();
	}
}
