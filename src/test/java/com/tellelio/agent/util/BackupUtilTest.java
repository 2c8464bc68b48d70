/*
 * Checks that BackupUtil.checkBackup keeps only the given number of folders and chooses them by
 * name.
 */
package com.tellelio.agent.util;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class BackupUtilTest {

	@Test
	public void checkBackupKeepsTheNewestFolders() throws Exception {
		File root = Files.createTempDirectory("wars").toFile();
		// The folders are made out of name order (03, 01, 04, 02); a choice by creation time would
		// keep 04 and 02, not 03 and 04.
		for (String name : new String[] { "20260103", "20260101", "20260104", "20260102" }) {
			new File(root, name).mkdir();
		}
		BackupUtil.checkBackup(root.getPath(), "2");
		String[] left = root.list();
		Arrays.sort(left);
		assertArrayEquals(new String[] { "20260103", "20260104" }, left);
	}
}
