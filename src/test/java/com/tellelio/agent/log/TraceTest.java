/*
 * Checks that Trace.getLogLevel reports, in upper case, the level configured for a named simple
 * logger.
 */
package com.tellelio.agent.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TraceTest {

	@Test
	public void tellsTheLevelOfTheRequestedLogger() {
		System.setProperty("org.slf4j.simpleLogger.log.trace.test.debug", "debug");
		assertEquals("DEBUG", Trace.getLogLevel("trace.test.debug"));
	}
}
