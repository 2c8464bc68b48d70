/*
 * Carries one chunk of a file transfer from the client to the agent, together with the metadata
 * the agent needs to place and check the file. The client fills in the file, starPos and the
 * identifiers, then sets bytes, endPos and file_size for each chunk it sends. The agent reads
 * bytes, endPos, file_size, file_md5 and the naming fields to build the target path and write the
 * data.
 */
package com.tellelio.agent.model;

import java.io.File;

/**
 * 文件传输请求: 文件信息与本段数据, endPos为本段读到的字节数
 */
public class RequestFileModel implements MessageModel {

	private File file;

	private String file_md5;

	private String file_name;

	private String file_type;

	/**
	 * Offset where the client's first read begins. Later chunks start at the offset the agent
	 * returns in ResponseFileModel.start.
	 */
	private long starPos;

	/**
	 * Count of valid bytes in the bytes array, not an end offset. The agent writes only that many
	 * bytes, at its own running offset.
	 */
	private int endPos;

	private byte[] bytes;

	private long file_size;

	private String appName;

	private String containerIp;

	private String containerPort;

	/**
	 * Used on the agent as the backup directory name under appName/wars, and on the client as the
	 * backup time in failure reports.
	 */
	private String warbackupTime;

	/**
	 * Passed as a string to BackupUtil.checkBackup, together with the app's wars directory.
	 */
	private String warbackupNum;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFile_md5() {
		return file_md5;
	}

	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getFile_type() {
		return file_type;
	}

	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}

	public long getStarPos() {
		return starPos;
	}

	public void setStarPos(long starPos) {
		this.starPos = starPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public long getFile_size() {
		return file_size;
	}

	public void setFile_size(long file_size) {
		this.file_size = file_size;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getContainerIp() {
		return containerIp;
	}

	public void setContainerIp(String containerIp) {
		this.containerIp = containerIp;
	}

	public String getContainerPort() {
		return containerPort;
	}

	public void setContainerPort(String containerPort) {
		this.containerPort = containerPort;
	}

	public String getWarbackupTime() {
		return warbackupTime;
	}

	public void setWarbackupTime(String warbackupTime) {
		this.warbackupTime = warbackupTime;
	}

	public String getWarbackupNum() {
		return warbackupNum;
	}

	public void setWarbackupNum(String warbackupNum) {
		this.warbackupNum = warbackupNum;
	}
}
