/*
 * Checks that getProcess waits for a command with large output and returns it finished, within 30
 * seconds.
 */
package com.tellelio.agent.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SystemUtilTest {

	@Test(timeout = 30000)
	public void waitsForACommandWithLargeOutput() {
		Process process = SystemUtil.getProcess(System.getProperty("java.io.tmpdir"), "seq 100000", true);
		assertEquals(0, process.exitValue());
	}
}
