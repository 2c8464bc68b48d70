/*
 * Decodes a ByteBuf's readable bytes as UTF-8 without moving its reader index.
 */
package com.tellelio.agent.util;

import io.netty.buffer.ByteBuf;
import io.netty.util.CharsetUtil;

public class ByteBufUtils {

	/** 可读字节按UTF-8转为字符串 */
	public static String byteBufToString(ByteBuf byteBuf) {
		return byteBuf.toString(CharsetUtil.UTF_8);
	}
}
