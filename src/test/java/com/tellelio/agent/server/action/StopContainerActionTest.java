/*
 * End-to-end and unit checks for stopping a container. The class starts the agent once, then posts
 * JSON requests to stopContainerAction.do over HTTP and reads the "body" of each answer. The main
 * method doubles as a fake container that another JVM runs on a free port, so the agent has a real
 * listening process to find and kill. The remaining tests call the URI, netstat-parsing and
 * command-folder helpers directly.
 */
package com.tellelio.agent.server.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellelio.agent.server.ServerManagerTest;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.CMDUtil;
import com.tellelio.agent.util.ContainerUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class StopContainerActionTest {

	/** 被停止的"容器": 在参数给出的端口上监听 */
	public static void main(String[] args) throws Exception {
		// The socket stays bound for 120 seconds and then the process exits, so a passing stop
		// must end it sooner.
		try (ServerSocket serverSocket = new ServerSocket(Integer.parseInt(args[0]))) {
			Thread.sleep(120000);
		}
	}

	@BeforeClass
	public static void startAgent() throws Exception {
		ServerManagerTest.start();
	}

	private static JSONObject post(String body) throws Exception {
		// The port comes from the same property ServerManagerTest.start waits on, so startAgent
		// must run first.
		URL url = new URL("http://127.0.0.1:" + PropertyPlaceholder.getProperty("httpServerPort")
				+ "/ifp-agent/stopContainerAction.do");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole response at once; only its "body"
			// object is returned.
			return JSON.parseObject(scanner.useDelimiter("\\A").next()).getJSONObject("body");
		}
	}

	@Test
	public void stopsAndKillsTheContainerOnItsPort() throws Exception {
		// Builds a fake Tomcat home whose bin/shutdown.sh only writes a marker file, so the test
		// can see that the stop script ran.
		File home = Files.createTempDirectory("tomcat").toFile();
		File mark = new File(home, "stopped");
		new File(home, "bin").mkdir();
		Files.write(new File(home, "bin/shutdown.sh").toPath(),
				("echo stopped > " + mark.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		int port = ServerManagerTest.freePort();
		// Launches this class's main in a new JVM with the same classpath, listening on the free
		// port.
		Process container = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), getClass().getName(), String.valueOf(port)).start();
		try {
			ServerManagerTest.waitForPort(port);
			JSONObject body = post("{\"header\":{\"type\":\"J\"},\"body\":{\"containerHome\":\"" + home.getAbsolutePath()
					+ "\",\"containerType\":\"TOMCAT8\",\"containerPort\":\"" + port + "\"}}");
			assertEquals(0, body.getIntValue("result"));
			// A result of 0 alone is not enough: the marker shows shutdown.sh ran, and waitFor
			// shows the listening process ended within 10 seconds.
			assertTrue(mark.exists());
			assertTrue(container.waitFor(10, TimeUnit.SECONDS));
		} finally {
			// Kills the fake container even when an assertion fails, so no process is left holding
			// the port.
			container.destroyForcibly();
		}
	}

	@Test
	public void answersFailureWhenTheStopCommandCannotRun() throws Exception {
		// The home folder is never created, so the stop script cannot run and the answer must
		// carry E00007 with result 1.
		File missingHome = new File(Files.createTempDirectory("tomcat").toFile(), "missing");
		int port = ServerManagerTest.freePort();
		JSONObject body = post("{\"header\":{\"type\":\"J\"},\"body\":{\"containerHome\":\"" + missingHome.getAbsolutePath()
				+ "\",\"containerType\":\"TOMCAT8\",\"containerPort\":\"" + port + "\"}}");
		assertEquals("E00007", body.getString("errorCode"));
		assertEquals(1, body.getIntValue("result"));
	}

	@Test
	public void answersE00002WithoutContainerPort() throws Exception {
		JSONObject body = post("{\"header\":{\"type\":\"J\"},\"body\":{\"containerType\":\"TOMCAT8\"}}");
		assertEquals("E00002", body.getString("errorCode"));
		// The error message must be the text configured under the error code's own property name.
		assertEquals(PropertyPlaceholder.getProperty("E00002"), body.getString("errorMsg"));
		assertEquals(1, body.getIntValue("result"));
	}

	@Test
	public void mapsTheUriInsideServerNameOnly() {
		// The query string is dropped, and a path outside /ifp-agent maps to the empty key.
		assertEquals("stopContainerAction.do", ActionManager.searhUriMappingKey("/ifp-agent/stopContainerAction.do?a=1"));
		assertEquals("stopContainerAction.do", ActionManager.searhUriMappingKey("/ifp-agent/stopContainerAction.do"));
		assertEquals("", ActionManager.searhUriMappingKey("/other/stopContainerAction.do"));
	}

	@Test
	public void takesThePidOfTheProcessListeningOnThePort() {
		String foreign = "tcp        0      0 127.0.0.1:45678         127.0.0.1:18087         ESTABLISHED 999/curl";
		String local = "tcp        0      0 0.0.0.0:18087           0.0.0.0:*               LISTEN      4145/java";
		// The foreign line has 18087 only as the remote address, so it yields no pid; with both
		// lines, the pid comes from the LISTEN line, before the slash.
		assertEquals("", CMDUtil.getPidByLog(foreign, "18087"));
		assertEquals("4145", CMDUtil.getPidByLog(foreign + "\n" + local, "18087"));
	}

	@Test
	public void findsTheCommandFolderUnderHomeUnlessAbsolute() throws Exception {
		assertEquals("/opt/tomcat/bin", ContainerUtil.getContainerCmdHome("/opt/tomcat", "tomcat8"));
		PropertyPlaceholder placeholder = new PropertyPlaceholder();
		Properties properties = new Properties();
		properties.setProperty("ABSOLUTE_CMD_DIR", "/usr/local/container/bin");
		placeholder.setProperties(properties);
		// Registering the properties through postProcessBeanFactory makes ABSOLUTE_CMD_DIR
		// readable through the static getProperty that the "absolute" type uses.
		placeholder.postProcessBeanFactory(new DefaultListableBeanFactory());
		assertEquals("/usr/local/container/bin", ContainerUtil.getContainerCmdHome("/opt/tomcat", "absolute"));
		// An empty home gives an empty folder rather than "/bin".
		assertEquals("", ContainerUtil.getContainerCmdHome("", "tomcat8"));
	}
}
