/*
 * Shared constants: integer result codes (-1 unknown, 0 success, 1 fail, 2 cancel), the
 * DeployListener name, keys built from FileTransferHandler and its member names, and the string
 * states a container can report.
 */
package com.tellelio.agent.common;

/**
 * 常量
 *
 */
public class Constant {

	/**
	 * 处理结果状态
	 */
	public static final int UNKNOW = -1;
	/**
	 * Result codes are plain ints, so a value outside -1 to 2 has no named meaning here.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int CANCEL = 2;

	public static final String DEPLOY_LISTENER = "DeployListener";

    /**
     * 功能描述:FileTransferHandler 路径
     */
    public static final String FileTransferHandler_requestFile = "FileTransferHandler.requestFile";
    public static final String FileTransferHandler_writer = "FileTransferHandler.writer";
    public static final String FileTransferHandler_callbackListeners = "FileTransferHandler.callbackListeners";


	public static final String CONTAINER_STATUS_ABSENCE = "absence";// 不存在
	public static final String CONTAINER_STATUS_STARTING = "starting";// 开启中。
	public static final String CONTAINER_STATUS_STARTED = "started";// 开启
	public static final String CONTAINER_STATUS_STOPPING = "stopping";// 关闭中。
	public static final String CONTAINER_STATUS_STOPPED = "stopped";// 关闭
	public static final String CONTAINER_STATUS_ERROR = "error";// 错误的状态。
	public static final String CONTAINER_STATUS_UNKNOWN = "unknown";// 未知

}
