/*
 * Static helpers for local files: paths are first turned into forward-slash form by
 * formatFilePath, which most other methods call before building a File. Copying a tree recurses
 * through copyDir, which copies plain files through a 1024-byte buffer, creates target
 * subdirectories with createDir and ANDs every outcome into one boolean. Deletion recurses
 * depth-first so children go before their directory. Stream reading decodes line by line into one
 * trimmed string, which SystemUtil also uses to read process output, and a shared date format
 * stamps lines written to a Writer.
 */
package com.tellelio.agent.util;

import com.tellelio.agent.ReadStreamRunnable;
import com.tellelio.agent.log.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @描述 文件操作相关类
 * @包含：
 *   1. formatFilePath : 格式化格式路径
 * 	 2. isFileExists ： 文件是否存在
 *   3. copyFile : 拷贝文件
 *   4. deleteFile ：删除文件
 */
public class FileUtil {
	
	/**
	 * Charset names passed to InputStreamReader; default_encoding is the one the single-argument
	 * inputStreamToString uses.
	 */
	public static final String gbk_encoding="GBK";
	
	public static final String utf8_encoding="UTF-8";
	
	public static final String default_encoding=utf8_encoding;
	//输出日志的时间格式
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	/**
	 * @方法描述 把路径中的   反斜杠\  替换成   正斜杠 /
	 * @param filePath
	 * @return
	 */
	public static String formatFilePath(String filePath){
		
		// Input that StringUtil.hasText rejects gives null with a warning, not an empty string, so
		// callers get null back for a blank path.
		if(!StringUtil.hasText(filePath)){
			
			Trace.warn(FileUtil.class, "filePath为空");
			return null;
		}
		
		if(StringUtil.hasText(filePath)){
			
			// In Java source "\\\\" is the regex \\, which matches one backslash, so "C:\a\b"
			// becomes "C:/a/b"; forward slashes are left as they are.
			filePath = filePath.replaceAll("\\\\", "/");
			Trace.debug(FileUtil.class, "formatFilePath filePath={}", filePath);
			return filePath;
		}

		return "";
	}
	
	/**
	 * A blank path returns false without touching the disk.
	 */
	public static boolean isFileExists(String filePath){
		
		boolean isExist = false;
		if(StringUtil.hasText(filePath)){
			
			filePath = formatFilePath(filePath);
			isExist = new File(filePath).exists();
		}
		return isExist;
	}
	
	/**
	 * @方法描述 拷贝文件
	 * @param source
	 * @param dest
	 */
	public static boolean copyFile(String source,String dest){
		
		source = formatFilePath(source);
		dest = formatFilePath(dest);		
		
		return copyFile(new File(source), new File(dest));
	}
	
	/**
	 * @方法描述 拷贝文件
	 * @param source
	 * @param dest
	 */
	public static boolean copyFile(File source,File dest){
		
		boolean result = false;
		// Missing sources and directories are refused here, so copyDir has to handle
		// subdirectories itself rather than passing them in.
		if(!source.exists() || !source.isFile()){
			
			Trace.warn(FileUtil.class,"source不存在或source不是文件");
			return false;
		}
		
		InputStream input = null;
		OutputStream output = null;
		try {
			
			input = new FileInputStream(source);
			// FileOutputStream creates or truncates dest, but its parent directory must already
			// exist; copyDir makes sure of that by creating the target directory before copying
			// children.
			output = new FileOutputStream(dest);
			byte[] buf = new byte[1024];
			int bytesRead;
			// read returns -1 at end of stream, which ends the loop; a 2500-byte file is written
			// as 1024, 1024 and 452 bytes.
			while ((bytesRead = input.read(buf)) > 0) {
				
				output.write(buf, 0, bytesRead);
			}
			// Set only after the loop finishes, so an exception part-way through leaves the result
			// false.
			result = true;
		} 
		catch (FileNotFoundException e) {
			
			Trace.error(FileUtil.class, e);
		} 
		catch (IOException e) {
			
			Trace.error(FileUtil.class, e);
			
		}finally{
			
			try {
				
				if(null!=input){
					input.close();
				}
				if(null!=output){
					output.close();
				}
			} 
			catch (IOException e) {
				
				Trace.error(FileUtil.class, e);
			}
			
			//任何异常都不向外抛出，只返回拷贝结果
			return result;
		}
	}
	
	/**
	 * @方法描述 删除文件
	 * @param filePath
	 */
	public static void deleteFile(String filePath){
		
		filePath = formatFilePath(filePath);
		// A path that does not exist returns quietly, so deleting something already gone is not an
		// error.
		if(!isFileExists(filePath)){
			
			return;
		}
		
		filePath = formatFilePath(filePath);
		
		File file = new File(filePath);
		// A directory's children are deleted first, recursing into subdirectories, because
		// File.delete does not remove a non-empty directory.
		if(file.isDirectory()){
			
			String[] childs = file.list();
			if(null!=childs && childs.length>0){
				
				for (int i = 0; i < childs.length; i++) {
					deleteFile(filePath+"/"+childs[i]);
				}
			}
			
			file.delete();
			
		}else{
			
			file.delete();
		}
	}
	
	/**
	 * Returns the file's text decoded as UTF-8, or null for a blank path or any read error;
	 * try-with-resources closes the stream because inputStreamToString does not.
	 */
	public static String FileToString(String filePath) { 
		
		try{
			
			if (!StringUtil.hasText(filePath)) {	
				Trace.warn(FileUtil.class,"filePath为空");
				return null;
			}
			
			filePath = formatFilePath(filePath);
			try (InputStream is = new FileInputStream(new File(filePath))) {
				return inputStreamToString(is);
			}
		
		}catch(FileNotFoundException e){
			
			Trace.error(FileUtil.class,e);
			
		}catch(IOException e){
			
			Trace.error(FileUtil.class,e);
			
		}
		
		return null;
	}
	
	/**
	 * 以默认编码(UTF-8)把输入流读取为字符串
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String inputStreamToString(InputStream is)  throws IOException{
		
		return inputStreamToString(is,default_encoding);
	}
	/**
	 * 
	 * @param is
	 * @param encodingType 编码类型：GBK、UTF-8  <br/>
	 * @return　String
	 * @throws IOException
	 */
	public static String inputStreamToString(InputStream is,String encodingType)  throws IOException{
		
		if(null==is){
			
			Trace.warn(FileUtil.class,"[inputStreamToString(is,encodingType)]:is 为空");
			return null;
		}
		
		// The reader wraps the caller's stream and is not closed here, so closing stays the
		// caller's job; an unknown encoding name throws UnsupportedEncodingException, which is an
		// IOException.
		BufferedReader in = new BufferedReader(new InputStreamReader(is,encodingType));
		StringBuffer buffer=new StringBuffer();
		   
		String line = "";
		while ((line = in.readLine()) != null){
			
			Trace.debug(FileUtil.class,line);
			// Each line ending, whether "\n" or "\r\n", is rewritten as "\n", and the final trim
			// removes leading and trailing whitespace, so "a\r\nb\r\n" gives "a\nb".
			buffer.append(line).append("\n");
		}
		
		return buffer.toString().trim();
	}
	
	/**
	 * @方法描述  拷贝文件夹
	 * @param source 源目录
	 * @param dest 目标目录
	 * @return
	 */
	public static boolean copyDir(String source,String dest){
		
		if(!StringUtil.hasText(source) || !StringUtil.hasText(dest)){
			
			Trace.warn(FileUtil.class,"source或dest为空");
			return false;
		}
		
		source = formatFilePath(source);
		dest = formatFilePath(dest);
		
		return copyDir(new File(source),new File(dest));
		
	}
	
	/**
	 * @方法描述  拷贝文件夹
	 * @param source
	 * @param dest
	 */
	public static boolean copyDir(File source,File dest){
		
		// A missing source gives false without creating the target directory.
		if(!source.exists()){
			
			return false;
		}
		//目标目录不存在时先创建, 任何一个文件拷贝失败都返回false
		boolean result = dest.isDirectory() || dest.mkdirs();

		String[] childs = source.list();
		for (int i = 0; i < childs.length; i++) {
			
			File srcChildFile = new File(source.getAbsolutePath()+"/"+childs[i]);
			if(!srcChildFile.isDirectory()){
				// &= keeps going after a failed copy, so the rest of the tree is still copied
				// while the overall result stays false.
				result &= copyFile(source.getAbsolutePath()+"/"+childs[i],dest.getAbsolutePath()+"/"+childs[i]);
			}
			else{
				
				// Makes dest/child as a single level and returns its absolute path, which becomes
				// the target for the recursive copy.
				String newDest = createDir(dest.getAbsolutePath(),childs[i]);
				result &= copyDir(srcChildFile, new File(newDest));
			}
		}
		
		return result;
	}
	
	/**
	 * @方法描述 在现有rootDir下创建newDir目录
	 * @param rootDir 根目录全路径
	 * @param newDir 需要创建新的目录名字
	 * @return 返回新目录的全路径
	 */
	public static String createDir(String rootDir,String newDir){
		
		// Both blank checks return "" rather than null.
		if(!StringUtil.hasText(rootDir)){
			
			Trace.warn(FileUtil.class,"rootDir为空");
			return "";
		}
		
		if(!StringUtil.hasText(newDir)){
			
			Trace.warn(FileUtil.class,"newDir为空");
			return "";
		}
		
		return createDir2(formatFilePath(rootDir)+"/" +newDir);
	}
	
	/**
	 * @方法描述 创建目录
	 * @param dirPath 目录路径
	 * @return 返回创建好的目录全路径
	 */
	public static String createDir2(String dirPath){
		
		// mkdir creates only the last path element, so the parent must exist; the absolute path is
		// returned even if mkdir failed or the directory was already there.
		dirPath = formatFilePath(dirPath);
		File file = new File(dirPath);
		if(!file.exists()){
			file.mkdir();
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 根路径为：/
	 * @param dirPath
	 * @return
	 */
	public static String createDir(String dirPath){
		
		Trace.info(FileUtil.class, "dirPath={}", dirPath);	
		if(!StringUtil.hasText(dirPath)){
			
			Trace.warn(FileUtil.class, "[createDir]dirPath为空");
			return null;
		}
		
		String rootDir = "";
		dirPath = formatFilePath(dirPath);
		
		// Builds the path one level at a time; on Unix "/opt/a/b" splits into "", "opt", "a", "b",
		// so root "/" is followed by /opt, /opt/a and /opt/a/b.
		String[] dirs = dirPath.split("/");
		
		if(dirs.length>=2){
			
			if(SystemUtil.getSystemType().contains("windows")){
				
				// On Windows the first element is the drive, so "C:/x/y" starts from "C:" and
				// creates C:/x and then C:/x/y.
				rootDir = dirs[0];
			}
			else{
				
				rootDir = "/";
			}
			
			for (int index=1;index<dirs.length;index++) {
				
				rootDir = createDir(rootDir, dirs[index]);
				Trace.debug(FileUtil.class, "createDir rootDir="+rootDir);
				// getAbsolutePath may return backslashes on Windows, so the path is put back into
				// forward-slash form before the next level.
				rootDir = formatFilePath(rootDir);
			}
		}else{
			
			// A path with no slash, such as "logs", is created relative to the working directory.
			rootDir = createDir2(dirs[0]);
		}
		
		return rootDir;
	}
	
	/**
	 * 根路径必须存在
	 * @param rootDir  root
	 * @param newDir  make/a/b/c/d/e/f
	 * @return
	 */
	public static String createDirs(String rootDir,String newDir){
		
		// rootDir must already exist; each non-blank part of newDir is created under the one
		// before, so root "/data" with "a//b" gives /data/a and then /data/a/b.
		rootDir = formatFilePath(rootDir);
		newDir = formatFilePath(newDir);
		
		String[] newDirs = formatFilePath(newDir).trim().split("/");
		for (String dir:newDirs) {
			
			if(StringUtil.hasText(dir)){
				
				rootDir = createDir(rootDir, dir);
			}
		}
		
		return rootDir;
	}
	
	/**
	 * @方法描述  非阻塞读取流
	 * @param is
	 * @param timeOut 设置超时时间 单位为秒 s
	 */
	public static void readStreamWithNoBlock(InputStream is,int timeOut){
		
		// Starts a ReadStreamRunnable on its own thread, blocks the caller for the full timeOut
		// seconds even if the stream ends sooner, then signals the reader to stop.
		try{
			
			ReadStreamRunnable processRunnable = new ReadStreamRunnable(is);
            Thread processThread  = new Thread(processRunnable);
            
            processThread.start();
            //这里等待timeOut 秒
        	Thread.currentThread().sleep(timeOut*1000L);
			//中断读取命令的进程
			processRunnable.setEnd(true);
								
		}catch(InterruptedException e){
			
			Trace.error(FileUtil.class,e);
		}
	}
	
	/**
	 * A null writer or blank message writes nothing; otherwise one line such as "2020-01-01
	 * 10:00:00-[info]-msg" ending in CRLF is written and flushed at once, and write errors reach
	 * the caller.
	 */
	public static void writeMsgToFile(String msg,Writer outputStream) throws IOException{
	
		if(null==outputStream){
			
			return ;
		}
		
		if(StringUtil.hasText(msg)){
			
			outputStream.write(sdf.format(new Date())+"-[info]-"+msg+"\r\n");
			outputStream.flush();
		}
		
	}
	
	public static void main(String[] args) {
		
		createDir("C:\\Users\\Administrator\\.jenkins\\jobs\\testWar\\df\\dd\\dd");
	}
	
	
}
