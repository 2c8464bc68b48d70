package com.tellelio.agent.util;

import com.tellelio.agent.spring.PropertyPlaceholder;

/**
 * 
 * 获取容器信息与操作</br>
 */
public class ContainerUtil {	
	
	/**
	 * 获取容器命令相关路径
	 * @param containerHome 容器的HOME路径
	 * @param containerType 容器的类型，主要用来查找跟不同容器相关的启动与停止命令
	 */
	public static String getContainerCmdHome(String containerHome,String containerType) {
		String cmdHome = "";
		if(StringUtil.hasText(containerHome) && StringUtil.hasText(containerType)) {		
			String containerCmdDir = 
					PropertyPlaceholder.getProperty((containerType.trim().toUpperCase()+"_CMD_DIR"));
			boolean isWholePath = containerCmdDir.startsWith("/") 
					|| containerCmdDir.startsWith("~")
					|| containerCmdDir.indexOf(":") != -1 ; 
			String onContainerHome = !isWholePath ? (containerHome+"/") : "";
			cmdHome = onContainerHome + containerCmdDir;
		}	
		return cmdHome;
	}
	
	public static String getContainerStartCmd(String containerType) {
		String cmdKey = containerType.trim().toUpperCase()+"_START"+SystemUtil.getSystemSuffix();
		String cmd = PropertyPlaceholder.getProperty(cmdKey);
		return StringUtil.hasText(cmd) ? cmd : "";
	}
	
	public static String getContainerStopCmd(String containerType) {
		String cmdKey = containerType.trim().toUpperCase()+"_STOP"+SystemUtil.getSystemSuffix();
		String cmd = PropertyPlaceholder.getProperty(cmdKey);
		return StringUtil.hasText(cmd) ? cmd : "";
	}
	
	/**
	 * 检查容器里的应用文件是否存在
	 * 
	 * @param containerHome
	 *            容器home目录，application.properties文件配置 <br/>
	 * @param containerType
	 *            容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 * @param appName
	 * 			    应用名
	 * @param fileType
	 *             文件类型，war,ear,jar <br/>
	 */
	public static boolean checkContainerAppFileExist(String containerHome,String containerType,
			String appName,String fileType){
		String appFileName = getContainerAppFile(containerHome, containerType, appName, fileType);
		return FileUtil.isFileExists(appFileName);
	}
	
	/**
	 * 获取容器里跟应用相关的目录
	 * @param containerHome 容器home目录，application.properties文件配置 <br/>
	 * @param containerType 容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 */
	public static String getContainerAppRootDir(String containerHome,String containerType){
		String containerWebappDir = PropertyPlaceholder
				.getProperty((containerType.trim().toUpperCase()+"_WEBAPP_DIR"));
		boolean isWholePath = containerWebappDir.startsWith("/") 
				|| containerWebappDir.startsWith("~")
				|| containerWebappDir.indexOf(":") != -1 ; 
		String onContainerHome = !isWholePath ? (containerHome+"/") : "";
		containerWebappDir = onContainerHome + containerWebappDir;
		return containerWebappDir;
	}
	
	/**
	 * 获取容器应用文件
	 * @param containerHome 容器home目录，application.properties文件配置 <br/>
	 * @param containerType 容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 * @param appName 应用名
	 * @param fileType 文件类型，war,ear,jar <br/>
	 */
	public static String getContainerAppFile(String containerHome,String containerType,
			String appName,String fileType){
		return getContainerAppRootDir(containerHome, containerType)+"/"+appName+"."+fileType;
	}
	
	/**
	 * 检查容器里的应用目录是否存在
	 * @param containerHome
	 *            容器home目录，application.properties文件配置 <br/>
	 * @param containerType
	 *            容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 * @param appName
	 * 			    应用名
	 */
	public static boolean checkContainerAppDirExist(String containerHome,String containerType,
			String appName){
		String appFileName = getContainerAppdir(containerHome, containerType, appName);
		return FileUtil.isFileExists(appFileName);
		
	}
	
	/**
	 * 获取容器应用文件夹
	 * @param containerHome container home目录，application.properties文件配置 <br/>
	 * @param containerType container type 容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 * @param appName 应用名
	 */
	public static String getContainerAppdir(String containerHome,String containerType,
			String appName){
		return getContainerAppRootDir(containerHome, containerType)+"/"+appName;
	}
	
	/**
	 * 删除容器里已存在的应用
	 * @param containerHome
	 *            容器home目录，application.properties文件配置 <br/>
	 * @param containerType
	 *            容器类型 TOMCAT7,TOMCAT8,JETTY7 ...<br/>
	 * @param appName
	 * 			   应用名
	 * @param fileType
	 * 			   文件类型，war
	 */
	public static boolean deleteContainerApp(String containerHome,String containerType,
			String appName,String fileType){
		if(checkContainerAppDirExist(containerHome, containerType, appName)){
			FileUtil.deleteFile(getContainerAppdir(containerHome,containerType,appName));
		}
		if(checkContainerAppFileExist(containerHome,containerType,appName,fileType)){
			FileUtil.deleteFile(getContainerAppFile(containerHome,containerType,
					appName,fileType));
		}
		
		return !checkContainerAppDirExist(containerHome, containerType, appName)
				&& !checkContainerAppFileExist(containerHome, containerType, appName, fileType);
	}
}
