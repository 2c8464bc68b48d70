/*
 * Integration tests for the file-sending client against a locally started agent, plus unit tests
 * of the client handler on an EmbeddedChannel. The class setup starts the server, points
 * agent_work_space at a new temp directory and waits for the server port, so transfers land where
 * assertArrived looks. The tests cover empty, single-chunk and multi-chunk sends, sending without
 * a listener, and retries and cancellation against an unused port. They also cover failure on a
 * missing file or a refused handshake, chunks past 2 GB, and listener notification for failed
 * writes.
 */
package com.tellelio.agent.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.client.handler.FileTransferHandler;
import com.tellelio.agent.client.listener.FileTransferListener;
import com.tellelio.agent.common.Constant;
import com.tellelio.agent.listener.AgentListener;
import com.tellelio.agent.listener.DefaultListenerManager;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.model.SecureModel;
import com.tellelio.agent.server.ServerManagerTest;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.ChannelFuture;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientManagerTest {

	private static File workSpace;

	/**
	 * The agent's config map, read here for ports and timeouts and also edited by
	 * unreachableClient.
	 */
	private static Map<String, String> config;

	@BeforeClass
	public static void startAgent() throws Exception {
		ServerManagerTest.start();
		config = SpringUtil.getBean("agentConfig", AgentConfig.class).getConfig();
		workSpace = Files.createTempDirectory("workspace").toFile();
		// The workspace is set before any transfer, so each test's files are expected under this
		// temp directory.
		config.put("agent_work_space", workSpace.getPath());
		ServerManagerTest.waitForPort(Integer.parseInt(config.get("serverPort")));
	}

	private static File newFile(int size) throws Exception {
		byte[] content = new byte[size];
		// Seeding Random with the size makes each file's content the same for a given size on
		// every run.
		new Random(size).nextBytes(content);
		File file = File.createTempFile("app", ".war");
		Files.write(file.toPath(), content);
		return file;
	}

	private static void assertArrived(File file, String appName, String time) throws Exception {
		// The agent's copy must sit at workspace/appName/wars/time/appName.war and match the
		// source byte for byte.
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(new File(workSpace, appName + "/wars/" + time + "/" + appName + ".war").toPath()));
	}

	@Test
	public void sendsSmallAndChunkedFilesToTheAgent() throws Exception {
		// The size 0 exercises the empty-file request, 1000 fits in the first 2048-byte guess, and
		// 300000 needs many adaptive chunks.
		for (int size : new int[] { 0, 1000, 300000 }) {
			File file = newFile(size);
			CountDownLatch done = new CountDownLatch(1);
			StringWriter writer = new StringWriter();
			FileTransferListener listener = new FileTransferListener() {
				// Counting down in onSucess lets the test wait for the success callback instead of
				// polling the target file.
				@Override
				public void onSucess() {
					super.onSucess();
					done.countDown();
				}
			};
			// A distinct app name for each size keeps every transfer in its own directory.
			String appName = "app" + size;
			ClientManager.sendFile("127.0.0.1", "8080", file.getPath(), appName, "20260101", "3",
					Constant.DEPLOY_LISTENER, listener, writer);
			assertTrue(done.await(30, TimeUnit.SECONDS));
			assertArrived(file, appName, "20260101");
			// The 100% line is expected even when the four-call counter would skip it, because the
			// client handler writes the completion line unconditionally.
			assertTrue(writer.toString().contains("传输已完成:100%"));
		}
	}

	@Test
	public void sendsWithoutListener() throws Exception {
		File file = newFile(5000);
		File target = new File(workSpace, "plain/wars/20260101/plain.war");
		// Without a listener there is no callback, so the test polls the target's length, up to
		// 300 times at 100 ms intervals.
		ClientManager.sendFile("127.0.0.1", "8080", file.getPath(), "plain", "20260101", "3");
		for (int i = 0; i < 300 && target.length() < 5000; i++) {
			Thread.sleep(100);
		}
		assertArrived(file, "plain", "20260101");
	}

	private static AgentClient unreachableClient(StringWriter writer, AgentListener listener) throws Exception {
		// A free port with no server behind it makes every connection attempt fail.
		int port = ServerManagerTest.freePort();
		Map<String, Object> channelInitConfig = new HashMap<String, Object>();
		Map<String, AgentListener> listeners = new HashMap<String, AgentListener>();
		listeners.put(Constant.DEPLOY_LISTENER, listener);
		channelInitConfig.put(Constant.FileTransferHandler_writer, writer);
		channelInitConfig.put(Constant.FileTransferHandler_callbackListeners, listeners);
		String timeout = config.get("connectTimeout");
		String interval = config.get("connectInterval");
		// The shortened timeout and interval are set only around the constructor call. They are
		// restored in finally, even if construction throws.
		config.put("connectTimeout", "300");
		config.put("connectInterval", "100");
		try {
			return new AgentClient("127.0.0.1", port, channelInitConfig);
		} finally {
			config.put("connectTimeout", timeout);
			config.put("connectInterval", interval);
		}
	}

	@Test
	public void retriesAnUnreachableAgentThenFails() throws Exception {
		StringWriter writer = new StringWriter();
		FileTransferListener listener = new FileTransferListener();
		unreachableClient(writer, listener).run();
		// Splitting on the retry phrase with limit -1 counts its occurrences. The test expects
		// exactly three, followed by a final connection failure.
		assertEquals(3, writer.toString().split("秒后重试", -1).length - 1);
		assertTrue(writer.toString().contains("连接失败"));
		assertEquals(Constant.FAIL, listener.getStatus());
	}

	@Test
	public void cancelStopsTheRetries() throws Exception {
		StringWriter writer = new StringWriter();
		FileTransferListener listener = new FileTransferListener();
		// Cancelling before run is expected to stop the client without any retry and to leave the
		// status at CANCEL rather than FAIL.
		listener.onCancel();
		unreachableClient(writer, listener).run();
		assertTrue(writer.toString().contains("部署被取消"));
		assertFalse(writer.toString().contains("重试"));
		assertEquals(Constant.CANCEL, listener.getStatus());
	}

	/**
	 * The tests register listeners under keys that combine this container IP and port with the
	 * backup time and app name.
	 */
	private static RequestFileModel request(File file, String appName) {
		RequestFileModel request = new RequestFileModel();
		request.setFile(file);
		request.setAppName(appName);
		request.setWarbackupTime("20260101");
		request.setContainerIp("127.0.0.1");
		request.setContainerPort("8080");
		return request;
	}

	@Test(timeout = 30000)
	public void reportsAFileGoneBeforeTheHandshakeAsFailed() throws Exception {
		FileTransferListener listener = new FileTransferListener();
		// The listener is registered for this one app before the client runs, so the failure is
		// reported to it.
		SpringUtil.getBean("agentConfig", AgentConfig.class).addSingleAppListener("127.0.0.1:8080/20260101/gone",
				Constant.DEPLOY_LISTENER, listener);
		Map<String, Object> channelInitConfig = new HashMap<String, Object>();
		// gone.war is never created, so opening it after the handshake fails and the handler
		// reports FAIL.
		channelInitConfig.put(Constant.FileTransferHandler_requestFile, request(new File(workSpace, "gone.war"), "gone"));
		new AgentClient("127.0.0.1", Integer.parseInt(config.get("serverPort")), channelInitConfig).run();
		assertEquals(Constant.FAIL, listener.getStatus());
	}

	/** 客户端的文件传输pipeline, 已读走握手消息 */
	private static EmbeddedChannel clientChannel(RequestFileModel request) {
		Map<String, Object> channelInitConfig = new HashMap<String, Object>();
		channelInitConfig.put(Constant.FileTransferHandler_requestFile, request);
		// The handler comes from Spring. init supplies the request before the channel becomes
		// active, because channelActive logs the request's backup time.
		FileTransferHandler handler = (FileTransferHandler) SpringUtil.getBean("clientFileTransferHandler");
		handler.init(channelInitConfig);
		EmbeddedChannel channel = new EmbeddedChannel(handler);
		// Reading the outbound queue once drops the SecureModel that channelActive wrote.
		channel.readOutbound();
		return channel;
	}

	@Test
	public void reportsARefusedHandshakeAsFailed() throws Exception {
		FileTransferListener listener = new FileTransferListener();
		SpringUtil.getBean("agentConfig", AgentConfig.class).addSingleAppListener("127.0.0.1:8080/20260101/refused",
				Constant.DEPLOY_LISTENER, listener);
		EmbeddedChannel channel = clientChannel(request(newFile(100), "refused"));
		// A new SecureModel has autoSuccess false, so the handler reports a refused handshake. The
		// test expects the channel to be closed afterward.
		channel.writeInbound(new SecureModel());
		assertEquals(Constant.FAIL, listener.getStatus());
		assertFalse(channel.isOpen());
	}

	@Test
	public void sendsTheNextChunkOfAFileOver2GB() throws Exception {
		File big = File.createTempFile("big", ".war");
		try {
			try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
				// 3L << 30 gives a 3 GiB length. After offset 1024 the remainder is 3221224448,
				// which exceeds Integer.MAX_VALUE, so Math.min clamps it.
				file.setLength(3L << 30);
			}
			EmbeddedChannel channel = clientChannel(request(big, "big"));
			// A progress response with start 1024 and end false makes the handler read and send
			// the next chunk directly, without a handshake.
			channel.writeInbound(new ResponseFileModel(1024L, "md5", 0L));
			// A positive EndPos shows the read length stayed valid. Without the clamp, the int
			// cast of the remainder would wrap to a negative length.
			assertTrue(((RequestFileModel) channel.readOutbound()).getEndPos() > 0);
		} finally {
			big.delete();
		}
	}

	@Test
	public void failedWritesReachTheFailListeners() {
		AgentConfig agentConfig = SpringUtil.getBean("agentConfig", AgentConfig.class);
		FileTransferListener global = new FileTransferListener();
		FileTransferListener single = new FileTransferListener();
		LinkedHashMap<String, AgentListener> globalListeners = new LinkedHashMap<String, AgentListener>();
		globalListeners.put("global", global);
		agentConfig.setGlobalListeners(globalListeners);
		try {
			// 首个单实例监听器加入空的监听器表
			agentConfig.setSingleAppListeners(new HashMap<String, LinkedHashMap<String, AgentListener>>());
			agentConfig.addSingleAppListener("h:8080/20260101/app", Constant.DEPLOY_LISTENER, single);
			// A future that has already failed with an IOException is what processDone receives
			// after a write that could not complete.
			ChannelFuture failed = new EmbeddedChannel().newFailedFuture(new IOException("broken pipe"));
			// The overload without identifiers is expected to reach the global listener. The
			// overload with backup time, app, IP and port reaches the single-app listener
			// registered under h:8080.
			DefaultListenerManager.processDone(failed);
			assertEquals(Constant.FAIL, global.getStatus());
			DefaultListenerManager.processDone(failed, "20260101", "app", "h", "8080");
			assertEquals(Constant.FAIL, single.getStatus());
		} finally {
			// Global listeners are cleared in finally, so later tests are not notified through
			// them.
			agentConfig.setGlobalListeners(null);
		}
	}
}
