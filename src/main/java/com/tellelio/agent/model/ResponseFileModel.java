/*
 * The agent's reply after each chunk. It gives the offset where the next chunk must start, the
 * file's MD5, a progress percentage and whether the transfer has ended. It also echoes the
 * request's identifiers, so the client's listeners can be told which transfer it belongs to.
 */
package com.tellelio.agent.model;

/**
 * 文件传输响应: 下一段的起始位与进度
 */
public class ResponseFileModel implements MessageModel {

	/**
	 * Offset of the next chunk the agent expects. The client seeks to this offset before reading.
	 */
	private long start;

	private String file_md5;

	private long progress;

	private boolean end;

	private String fileBackupTime;

	private String appName;

	private String containerIp;

	private String containerPort;

	public ResponseFileModel() {
	}

	/** 文件已完成 */
	public ResponseFileModel(long start, String file_md5) {
		// The two-argument form marks completion: progress is set to 100 and end to true. The
		// client then closes its file, reports success and closes the channel.
		this(start, file_md5, 100);
		this.end = true;
	}

	/** 传输进度 */
	public ResponseFileModel(long start, String file_md5, long progress) {
		this.start = start;
		this.file_md5 = file_md5;
		this.progress = progress;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public String getFile_md5() {
		return file_md5;
	}

	public void setFile_md5(String file_md5) {
		this.file_md5 = file_md5;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public boolean isEnd() {
		return end;
	}

	public void setEnd(boolean end) {
		this.end = end;
	}

	public String getFileBackupTime() {
		return fileBackupTime;
	}

	public void setFileBackupTime(String fileBackupTime) {
		this.fileBackupTime = fileBackupTime;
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
}
