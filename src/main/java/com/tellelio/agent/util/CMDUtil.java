package com.tellelio.agent.util;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.spring.PropertyPlaceholder;

import java.io.IOException;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;

/**
 * Runs operating-system commands built from property templates to find the process id bound to a
 * port and to kill a process by id. Command and regex keys are a fixed prefix plus
 * SystemUtil.getSystemSuffix(). getPidByPort builds a command with getPidCmd, runs it through
 * SystemUtil.getProcess and parses the output with getPidByLog, and killProcessByPid runs a
 * separate kill command. Failures are logged and turned into "" or false instead of being thrown.
 */
public class CMDUtil {
	/**
	 * Returns the command's standard output decoded as GBK, or "" when starting or reading fails;
	 * the exit code is only logged.
	 */
	public static String getExeCommand2String(String cmd){
		String result = "";
		try{
		Process pr = Runtime.getRuntime().exec(cmd);
		// 读取命令输出
		result = FileUtil.inputStreamToString(pr.getInputStream(),"GBK");
        int exitVal = pr.waitFor();
        Trace.info(CMDUtil.class,"Exited with error code {}" , exitVal);
		}catch (Exception e) {
			Trace.error(CMDUtil.class, e);
		}
		return result;
	}
	
	/**
	 * Same as getExeCommand2String but for a process the caller already started.
	 */
	public static String getProcess2String(Process pr){
		String result = "";
		try{
		// 读取进程输出
		result = FileUtil.inputStreamToString(pr.getInputStream(),"GBK");
        int exitVal = pr.waitFor();
        Trace.info(CMDUtil.class,"Exited with error code {}" , exitVal);
		}catch (Exception e) {
			Trace.error(CMDUtil.class, e);
		}
		return result;
	}
	
	public static String getPidCmd(String port){
		// Unlike getPidByPort, an invalid port here throws instead of returning "".
		if (!isNumber(port)) {
			throw new IllegalArgumentException("invalid port: " + port);
		}
		// The command is the configured SEARCH_PID template followed by a space and the port.
		return PropertyPlaceholder.getProperty("SEARCH_PID"+SystemUtil.getSystemSuffix())+" "+port;
	}
	
	private static boolean isNumber(String value) {
		// StringUtils.isNumeric accepts digits only, so "8080" passes while "-1", "80.0" and " 80"
		// fail, and isNotBlank rejects null and empty input.
		return StringUtils.isNotBlank(value) && StringUtils.isNumeric(value);
	}
	
	@Deprecated
	public static String getPidByCmd(String searchPidCmd) {
		Process process = SystemUtil.getProcess
				(AgentConfig.getDeaultWorkspace(), searchPidCmd);

		Trace.info(CMDUtil.class, "getPidByCmd cmd: {}", searchPidCmd);

		try {
			String cmdLog = FileUtil.inputStreamToString(process
					.getInputStream());
			Trace.info(CMDUtil.class, "getPidByCmd log: {}", cmdLog);
			if (!StringUtil.hasText(cmdLog)) {
				return "";
			}
			return getPidByLog(cmdLog);
		} catch (IOException e) {
			Trace.error(CMDUtil.class, e);
			return "";
		}
	}
	
	public static String getPidByPort(String port) {
		// Validating first avoids the exception getPidCmd would throw and yields "" instead.
		if (!isNumber(port)) {
			Trace.warn(CMDUtil.class, "getPidByPort invalid port: {}", port);
			return "";
		}
		String searchPidCmd = getPidCmd(port);
		Process process = SystemUtil.getProcess
				(AgentConfig.getDeaultWorkspace(), searchPidCmd);

		Trace.info(CMDUtil.class, "getPidByPort cmd: {}", searchPidCmd);

		try {
			String cmdLog = FileUtil.inputStreamToString(process
					.getInputStream());
			Trace.info(CMDUtil.class, "getPidByPort log: {}", cmdLog);
			// No output means no process matched the port.
			if (!StringUtil.hasText(cmdLog)) {
				return "";
			}
			return getPidByLog(cmdLog,port);
		} catch (IOException e) {
			Trace.error(CMDUtil.class, e);
			return "";
		}
	}
	
	public static String getPidByLog(String log,String ...targetPort ) {
		String pid = "";
		String regexValue = PropertyPlaceholder.getProperty("SEACH_PID_REGEX"
				+ SystemUtil.getSystemSuffix());
		// When a non-blank port is given, the port-specific regex is used, with every "#port"
		// replaced by that port, so only lines for that port can match.
		if (null != targetPort && targetPort.length > 0 
				&& StringUtils.isNotBlank(targetPort[0])) {
			regexValue = PropertyPlaceholder
					.getProperty("SEACH_PORT_PID_REGEX"
							+ SystemUtil.getSystemSuffix());
			regexValue = regexValue.replace("#port", targetPort[0]);
		}
		Matcher matcher = StringUtil.getMatcher(log, regexValue);
		// Returns the configured group of the first match whose group text is non-empty, or "" if
		// nothing matches.
		while (matcher.find()) {
			int index = Integer.parseInt(PropertyPlaceholder
					.getProperty("SEACH_PID_REGEX_INDEX"
							+ SystemUtil.getSystemSuffix()));
			pid = matcher.group(index);
			if (StringUtil.hasText(pid)) {
				break;
			}
		}
		return pid;		
	}
	
	/**
	 * 根据pid结束进程
	 */
	public static boolean killProcessByPid(String pid) {
		Trace.info(CMDUtil.class, "killProcessByPid start...");
		// A non-numeric pid returns false without running any command.
		if (!isNumber(pid)) {
			Trace.warn(CMDUtil.class, "killProcessByPid invalid pid: {}", pid);
			return false;
		}
		String killProcessCmd = PropertyPlaceholder
				.getProperty("KILL_P" + SystemUtil.getSystemSuffix())
				+ " "
				+ pid;
		Process process = SystemUtil.getProcess
				(AgentConfig.getDeaultWorkspace(), killProcessCmd);

		Trace.info(CMDUtil.class, "killProcessCmd={}", killProcessCmd);
		int exitVal;
		try {
			// Output is drained before waitFor so the kill process cannot block on a full pipe.
			FileUtil.inputStreamToString(process.getInputStream(), "GBK");
			exitVal = process.waitFor();
		} catch (Exception e) {
			Trace.error(CMDUtil.class, e);
			return false;
		}
		Trace.info(CMDUtil.class, "killProcessByPid end");
		// Success means only that the kill command exited with code 0.
		return 0 == exitVal;
	}

	public static void main(String[] args) {

	}
	

}
