/*
 * Drives the file service's receiving rules through an embedded channel holding the secureHandler
 * and serverFileTransferHandler beans, with no real network. Each channel must first send a
 * SecureModel carrying the configured token. Only then is a RequestFileModel handled, and that
 * request holds a whole war file in one message. The checks cover skipping a write when the MD5
 * matches, replacing a differing file, pruning backup folders, refusing paths that leave the work
 * space, refusing unauthenticated messages, and the decoder's class filter. All files land in a
 * temporary work space set before any test.
 */
package com.tellelio.agent.server.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.model.SecureModel;
import com.tellelio.agent.server.ServerManagerTest;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.ChannelHandler;
import io.netty.channel.DefaultChannelId;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.DigestUtils;

/** 服务端文件接收规则, 经过文件服务pipeline中的SecureHandler与FileTransferHandler */
public class FileTransferHandlerTest {

	private static File workSpace;

	@BeforeClass
	public static void useTempWorkSpace() throws Exception {
		ServerManagerTest.start();
		workSpace = Files.createTempDirectory("workspace").toFile();
		// Sets agent_work_space in the agentConfig bean's map, so every path the handler builds
		// falls under this temporary folder.
		SpringUtil.getBean("agentConfig", AgentConfig.class).getConfig().put("agent_work_space", workSpace.getPath());
	}

	private static EmbeddedChannel newChannel() {
		// Handlers come from the Spring context that ServerManagerTest.start brought up, so they
		// see the work space set above.
		return new EmbeddedChannel(DefaultChannelId.newInstance(), (ChannelHandler) SpringUtil.getBean("secureHandler"),
				(ChannelHandler) SpringUtil.getBean("serverFileTransferHandler"));
	}

	private static EmbeddedChannel handshaken() {
		EmbeddedChannel channel = newChannel();
		SecureModel secure = new SecureModel();
		secure.setToken(PropertyPlaceholder.getProperty("secureToken"));
		channel.writeInbound(secure);
		// The handshake reply is written outbound, and autoSuccess true means later messages on
		// this channel are accepted.
		assertTrue(((SecureModel) channel.readOutbound()).isAutoSuccess());
		return channel;
	}

	private static RequestFileModel request(String appName, String time, String backupNum, byte[] content, String md5) {
		RequestFileModel request = new RequestFileModel();
		request.setAppName(appName);
		request.setWarbackupTime(time);
		request.setWarbackupNum(backupNum);
		request.setFile_type(".war");
		request.setFile_md5(md5);
		request.setBytes(content);
		// endPos and file_size both equal the content length, so the single message carries the
		// whole file.
		request.setEndPos(content.length);
		request.setFile_size(content.length);
		return request;
	}

	private static File stored(String appName, String time, String content) throws Exception {
		// Layout the handler is expected to use: <workSpace>/<app>/wars/<time>/<app>.war.
		File file = new File(workSpace, appName + "/wars/" + time + "/" + appName + ".war");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void sameMd5IsCompleteAtOnceWithoutWriting() throws Exception {
		File file = stored("same", "20260101", "hello");
		String md5 = DigestUtils.md5DigestAsHex("hello".getBytes(StandardCharsets.UTF_8));
		EmbeddedChannel channel = handshaken();
		// The bytes sent ("XXXXX") differ from the MD5 given, which matches the stored "hello", so
		// a completed answer with the file unchanged proves nothing was written.
		channel.writeInbound(request("same", "20260101", "3", "XXXXX".getBytes(StandardCharsets.UTF_8), md5));
		assertTrue(((ResponseFileModel) channel.readOutbound()).isEnd());
		assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void differingStoredFileIsWrittenAnew() throws Exception {
		// The old content is longer than "new", so the equality check also shows the file was
		// truncated, not just overwritten from the start.
		File file = stored("differ", "20260101", "old and longer");
		byte[] content = "new".getBytes(StandardCharsets.UTF_8);
		EmbeddedChannel channel = handshaken();
		channel.writeInbound(request("differ", "20260101", "3", content, DigestUtils.md5DigestAsHex(content)));
		assertTrue(((ResponseFileModel) channel.readOutbound()).isEnd());
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void keepsTheNewestBackupFolders() throws Exception {
		for (String time : new String[] { "20250101", "20250102", "20250103" }) {
			stored("rotate", time, "x");
		}
		byte[] content = "war".getBytes(StandardCharsets.UTF_8);
		// Three folders exist and a fourth arrives with backup number "2": 20250101 and 20250102
		// are removed, leaving the two highest names.
		handshaken().writeInbound(request("rotate", "20260101", "2", content, DigestUtils.md5DigestAsHex(content)));
		String[] left = new File(workSpace, "rotate/wars").list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "20250103", "20260101" }, left);
	}

	@Test
	public void refusesPathsThatClimbOutOfTheWorkSpace() throws Exception {
		byte[] content = "evil".getBytes(StandardCharsets.UTF_8);
		EmbeddedChannel channel = handshaken();
		// "../evil" as the app name would resolve to a folder beside the work space; the channel
		// must be closed instead.
		channel.writeInbound(request("../evil", "20260101", "2", content, DigestUtils.md5DigestAsHex(content)));
		assertFalse(channel.isOpen());
		channel = handshaken();
		// Three ".." steps climb from wars to the work space's parent, so evil2 would also land
		// outside it.
		channel.writeInbound(request("app", "../../../evil2", "2", content, DigestUtils.md5DigestAsHex(content)));
		assertFalse(channel.isOpen());
		assertFalse(new File(workSpace.getParentFile(), "evil").exists());
		assertFalse(new File(workSpace.getParentFile(), "evil2").exists());
	}

	@Test
	public void refusesMessagesBeforeTheHandshakeAndWithoutToken() {
		EmbeddedChannel channel = newChannel();
		// A file request before any handshake gets a failed SecureModel and a closed channel.
		channel.writeInbound(request("app", "20260101", "2", new byte[1], "md5"));
		assertFalse(((SecureModel) channel.readOutbound()).isAutoSuccess());
		assertFalse(channel.isOpen());
		channel = newChannel();
		// A SecureModel with no token fails like a missing handshake.
		channel.writeInbound(new SecureModel());
		assertFalse(((SecureModel) channel.readOutbound()).isAutoSuccess());
		assertFalse(channel.isOpen());
		channel = newChannel();
		SecureModel wrongToken = new SecureModel();
		// A token that differs from secureToken is refused in the same way.
		wrongToken.setToken("20260101");
		channel.writeInbound(wrongToken);
		assertFalse(((SecureModel) channel.readOutbound()).isAutoSuccess());
		assertFalse(channel.isOpen());
	}

	@Test
	public void decodesOnlyTheMessageClasses() {
		EmbeddedChannel encoder = new EmbeddedChannel(new ObjectEncoder());
		encoder.writeOutbound(new Date());
		EmbeddedChannel decoder = new EmbeddedChannel((ChannelHandler) SpringUtil.getBean("objectDecoderHandler"));
		try {
			// ObjectEncoder serializes a Date, a class outside the message types the decoder
			// should accept.
			decoder.writeInbound((Object) encoder.readOutbound());
		} catch (DecoderException e) {
			// 拒绝的类
		}
		// Whether the decoder throws or drops the message, nothing may reach the next handler.
		assertNull(decoder.readInbound());
	}
}
