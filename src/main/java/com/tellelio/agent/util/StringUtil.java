/*
 * Static string helpers: blank checks through commons-lang, formatting the current time,
 * descending sorts, regex matchers, and an empty-value check that logs a warning.
 */
package com.tellelio.agent.util;

import com.tellelio.agent.log.Trace;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 字符串相关操作
 */
public class StringUtil {

	public static boolean hasText(String text) {
		// Null, empty and whitespace-only strings all count as having no text.
		return StringUtils.isNotBlank(text);
	}

	/**
	 * @param pattern 时间格式, 为空时使用 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime2String(String pattern) {
		// A formatter is created on each call, so concurrent callers share no formatter state.
		return new SimpleDateFormat(hasText(pattern) ? pattern : "yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 按降序原地排序 */
	public static void sortDesc(String[] values) {
		Arrays.sort(values, Collections.reverseOrder());
	}

	public static Matcher getMatcher(String text, String regex) {
		// The regex is compiled again on every call.
		return Pattern.compile(regex).matcher(text);
	}

	/** 值为空时输出警告并返回true */
	public static boolean checkIsEmpty(String name, String value) {
		if (hasText(value)) {
			return false;
		}
		Trace.warn(StringUtil.class, name + "为空");
		return true;
	}
}
