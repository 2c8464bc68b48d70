/*
 * Checks that FileUtil.copyDir copies a tree with a nested folder into a destination that does not
 * exist yet.
 */
package com.tellelio.agent.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void copyDirCreatesTheMissingDestination() throws Exception {
		File source = Files.createTempDirectory("source").toFile();
		new File(source, "sub").mkdir();
		Files.write(new File(source, "a.txt").toPath(), new byte[] { 'a' });
		Files.write(new File(source, "sub/b.txt").toPath(), new byte[] { 'b' });
		// "new" is never created, so copyDir must make the destination itself before copying.
		File dest = new File(Files.createTempDirectory("dest").toFile(), "new");
		assertTrue(FileUtil.copyDir(source.getPath(), dest.getPath()));
		assertArrayEquals(new byte[] { 'a' }, Files.readAllBytes(new File(dest, "a.txt").toPath()));
		// The file in sub shows that nested folders are copied, not only the top level.
		assertArrayEquals(new byte[] { 'b' }, Files.readAllBytes(new File(dest, "sub/b.txt").toPath()));
	}
}
