package com.tellelio.agent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5
 */
public class MD5FileUtil {

	/** 文件内容的MD5, 十六进制小写 */
	public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream input = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				digest.update(buf, 0, bytesRead);
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
