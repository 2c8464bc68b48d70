/*
 * Manages backup copies of deployed app files under the workspace configured in agentConfig. Paths
 * take the form workspace/appName/wars/backupTime/appName.fileType, and checkBackup prunes the
 * backup directories an app keeps.
 */
package com.tellelio.agent.util;

import com.tellelio.agent.AgentConfig;

import java.io.File;

/**
 * 备份文件相关操作
 */
public class BackupUtil {

    /** 对备份文件进行检查，只保留最新的backupNum个 */
    public static void checkBackup(String appBackupRootDir,String backupNum){
    	// A non-numeric count throws NumberFormatException before any file is touched.
    	int bkNum = Integer.parseInt(backupNum);
    	// 查询文件备份路径时间
    	File rootFile = new File(appBackupRootDir);
    	String[] childs = rootFile.list();
    	// A missing or empty directory leaves nothing to prune.
    	if(null == childs || childs.length <=0){
    		return;
    	}
    	StringUtil.sortDesc(childs);    	    	
    	if(childs.length > 0){
    		for(int index=0;index<childs.length;index++){
    			// After StringUtil.sortDesc orders the names, every entry from position bkNum
    			// onward is deleted; with 5 entries and bkNum 3, positions 3 and 4 go, and with
    			// bkNum 0 all of them go.
    			if(index >= bkNum){
    				FileUtil.deleteFile(appBackupRootDir+"/"+childs[index]);
    			}
    		}
    	}    	
    }
    
    public static String getCurrentBackupDir(String appName,String filebackupTime){
		// Falls back to AgentConfig's default workspace when "agent_work_space" is not configured.
		String warBackupRootDir = SpringUtil.getBean("agentConfig", AgentConfig.class)
				.getConfString("agent_work_space", AgentConfig.getDeaultWorkspace());    	
		// Workspace "ws", app "demo" and time "t1" give "ws/demo/wars/t1" with the platform
		// separator.
		return warBackupRootDir + File.separator +
				appName + File.separator +
				"wars" + File.separator + filebackupTime;    	
    }
    
    public static String getCurrentBackupFileDir(String appName,String filebackupTime,String fileType){
    	return getCurrentBackupDir(appName,filebackupTime) + File.separator + appName +"."+ fileType;    	
    }
    
    public static boolean checkCurrentBackupExist(String filebackupTime,String appName,String fileType){
		String currentBackupDir = getCurrentBackupDir(appName, filebackupTime);
    	return FileUtil.isFileExists(currentBackupDir+"/"+appName+"."+fileType);
    }
}
