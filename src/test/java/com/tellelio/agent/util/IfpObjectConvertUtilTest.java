/*
 * Checks that IfpObjectConvertUtil turns each message type into JSON and back. requestIfpJson
 * writes the message, and convertIfpJson must rebuild an object of the same class from the JSON
 * alone, as the casts require. The fields read back show which values survive the trip.
 */
package com.tellelio.agent.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.model.SecureModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class IfpObjectConvertUtilTest {

	private static Object roundTrip(Object msg) {
		return IfpObjectConvertUtil.convertIfpJson(IfpObjectConvertUtil.requestIfpJson(msg));
	}

	@Test
	public void eachMessageTypeTurnsToJsonAndBack() {
		SecureModel secure = new SecureModel();
		secure.setToken("t1");
		secure.setAutoSuccess(true);
		SecureModel secureBack = (SecureModel) roundTrip(secure);
		assertEquals("t1", secureBack.getToken());
		assertTrue(secureBack.isAutoSuccess());

		RequestFileModel request = new RequestFileModel();
		request.setFile(new File("/tmp/app.war"));
		// The bytes include 0 and a negative value, so binary content must survive the JSON form
		// unchanged.
		request.setBytes(new byte[] { 1, 0, -2 });
		request.setEndPos(3);
		request.setFile_size(10L);
		request.setFile_md5("abc");
		request.setWarbackupNum("2");
		RequestFileModel requestBack = (RequestFileModel) roundTrip(request);
		assertEquals(new File("/tmp/app.war"), requestBack.getFile());
		assertArrayEquals(new byte[] { 1, 0, -2 }, requestBack.getBytes());
		assertEquals(3, requestBack.getEndPos());
		assertEquals(10L, requestBack.getFile_size());
		assertEquals("abc", requestBack.getFile_md5());
		assertEquals("2", requestBack.getWarbackupNum());

		// With start 2048 and progress 20 the response is not finished, so isEnd must read false
		// after the trip.
		ResponseFileModel response = new ResponseFileModel(2048L, "abc", 20L);
		response.setAppName("app");
		ResponseFileModel responseBack = (ResponseFileModel) roundTrip(response);
		assertEquals(2048L, responseBack.getStart());
		assertEquals(20L, responseBack.getProgress());
		assertEquals("app", responseBack.getAppName());
		assertEquals(false, responseBack.isEnd());
		// The two-argument constructor marks a finished transfer, which reads back as ended with
		// progress 100.
		ResponseFileModel done = (ResponseFileModel) roundTrip(new ResponseFileModel(10L, "abc"));
		assertTrue(done.isEnd());
		assertEquals(100L, done.getProgress());

		Map<String, Object> body = new HashMap<String, Object>();
		body.put("containerPort", "8080");
		// A plain map becomes an IfpMessage whose body holds the entries and whose header has type
		// "J".
		IfpMessage message = (IfpMessage) roundTrip(body);
		assertEquals("J", message.getHeader().get("type"));
		assertEquals("8080", message.getBody().get("containerPort"));
	}
}
