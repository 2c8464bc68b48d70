/*
 * Computes a file's MD5 by streaming its content through Spring's DigestUtils. The stream is
 * closed even when reading fails.
 */
package com.tellelio.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.util.DigestUtils;

/**
 * 文件MD5
 */
public class MD5FileUtil {

	/** 文件内容的MD5, 十六进制小写 */
	public static String getFileMD5String(File file) throws IOException {
		try (InputStream input = new FileInputStream(file)) {
			return DigestUtils.md5DigestAsHex(input);
		}
	}
}
