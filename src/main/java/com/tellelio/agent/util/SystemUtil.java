/*
 * Detects the operating system from os.name and runs shell commands through cmd /c on Windows or
 * /bin/sh -c elsewhere. getProcess runs one command in a chosen working directory and can wait for
 * it, reading stderr on a ReadStreamRunnable thread and stdout through FileUtil. getProcess2 joins
 * several commands with && so each runs only if the previous one succeeded. The two String helpers
 * read stdout as UTF-8 to the end before waitFor and return "" if anything fails.
 */
package com.tellelio.agent.util;

import com.tellelio.agent.ReadStreamRunnable;
import com.tellelio.agent.log.Trace;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * @包含: 
 * 1.获取当前系统类型   如： windows xp
 * 
 *
 */
public class SystemUtil {
	
	
	public static final String GBK = "GBK";
	
	public static final String UTF8 = "UTF-8";

	public static String getSystemType(){
		
		Properties prop = System.getProperties();
		// Lowercased so callers can test with contains("windows").
		return prop.getProperty("os.name").toLowerCase();
	}
	
	public static String getSystemSuffix(){
		
		String systemType = getSystemType();
		if(StringUtil.hasText(systemType)&&systemType.contains("windows")){
			
			return "_WIN";
		}
		
		return "_LINUX";
	}
	
	/**
	 * Only the first waitFor value counts; leaving it out returns as soon as the process starts.
	 */
	public static Process getProcess(String workSpaceDir,String cmd,boolean... waitFor){
		
		Process process = null;
		
		try {
			
			String systemType = getSystemType();
			
			workSpaceDir  = FileUtil.formatFilePath(workSpaceDir);
			// A blank directory becomes null, and exec then runs in the current process's working
			// directory.
			File workDir = null==workSpaceDir ? null : new File(workSpaceDir);
			
			if(StringUtil.hasText(systemType)&&systemType.contains("windows")){
				
				String realCmd = "cmd /c "+cmd;
				process = Runtime.getRuntime().exec(realCmd, null, workDir);
				
			}else{			
				
				// On Unix the command goes to sh -c as one argument, so the shell handles quoting,
				// pipes and redirects.
				String[] cmds = {"/bin/sh","-c",cmd};
				process = Runtime.getRuntime().exec(cmds, null, workDir);
			}
			
			if(null!=waitFor && waitFor.length>0 && waitFor[0]){
				
				//等待前读取输出, 以免输出写满管道使命令阻塞
				new Thread(new ReadStreamRunnable(process.getErrorStream())).start();
				// stdout is read to the end and discarded, so waitFor returns a process whose
				// output has already been consumed.
				FileUtil.inputStreamToString(process.getInputStream());
				process.waitFor();
			}
			
			return process;
			
		} catch (Exception e) {

			// Any exception is logged, including interruption during waitFor, so the returned
			// process is null if exec failed but may be non-null if the failure came after it
			// started.
			Trace.error(SystemUtil.class,e);
		}
		
		return process;
	}
	
	public static Process getProcess2(String... cmds){
		
		Process process = null;
		try {
			
			int len = cmds.length;
			
			if(len<=0){
				
				// Zero commands returns null without starting anything.
				return null;
			}
			
			String systemType = getSystemType();
			if(StringUtil.hasText(systemType)&&systemType.contains("windows")){
				
				// For example "cd a" and "make" become "cmd /c cd a && make" on Windows and sh -c
				// "cd a && make" on Unix.
				String cmd = "cmd /c ";
				String temp = null;
				for (int index = 0; index < len; index++) {
					
					temp = cmds[index];
					if(index<len-1){
						
						temp +=" && ";
					}
					
					cmd += temp;
					
				}

				// No working directory is given, so the commands run in the current one.
				process = Runtime.getRuntime().exec(cmd);
				
			}else{			
				
				String[] cmd = new String[3];
				cmd[0] = "/bin/sh";
				cmd[1] = "-c";
				String commands = "";
				
				String temp = null;
				for (int index = 0; index < len; index++) {
					
					temp = cmds[index];
					if(index<len-1){
						
						temp +=" && ";
					}
					
					commands += temp;
					
				}
				
				cmd[2] = commands;
				
				process = Runtime.getRuntime().exec(cmd);
			}
		} 
		catch (IOException e) {
			
			Trace.error(SystemUtil.class, e);
		}
		
		return process;
	}
	
	/**
	 * 执行系统命令，返回String
	 * @param cmd 执行命令
	 * @return String
	 */
	public static String getExeCommand2String(String cmd){  
		
		String result = "";
		try{  
			
			// exec(String) splits the command on whitespace with no shell, so pipes and redirects
			// are not interpreted; stderr is not read, and the exit value is only logged.
			Process pr = Runtime.getRuntime().exec(cmd);  
			result = FileUtil.inputStreamToString(pr.getInputStream(),FileUtil.utf8_encoding);
			int exitVal = pr.waitFor();
			Trace.info(SystemUtil.class,"Exited with error code "+exitVal);  
			
		}catch(Exception e)  { 
			
			Trace.error(SystemUtil.class, e);
		}
		
		return result;
	}
	
	
	public static String getProcess2String(Process pr){
		
		String result = "";
		try{  
			
			// A process whose stdout was already read, as getProcess does when waiting, gives "".
			result = FileUtil.inputStreamToString(pr.getInputStream(),FileUtil.utf8_encoding);
			int exitVal = pr.waitFor();
			
			Trace.info(SystemUtil.class,"Exited with error code "+exitVal);
			
		}catch(Exception e)  { 
			
			Trace.error(SystemUtil.class, e);
		}
		
		return result;
	}
	
	public static void main(String[] args) {
		
		System.out.println(getSystemType());
	}
}
