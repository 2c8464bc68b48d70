/*
 * Stops an application container identified by the port it listens on. execute checks the request
 * body and falls back to the configured home and type. stopContainer then runs the stop command on
 * a worker thread, waits up to 50 seconds, and kills whatever process still holds the port. Errors
 * from the worker are written into the shared output message, which execute inspects to set the
 * final result.
 */
package com.tellelio.agent.server.action;

import com.tellelio.agent.AgentInitializer;
import com.tellelio.agent.common.Constant;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.spring.PropertyPlaceholder;
import com.tellelio.agent.util.CMDUtil;
import com.tellelio.agent.util.ContainerUtil;
import com.tellelio.agent.util.FileUtil;
import com.tellelio.agent.util.SpringUtil;
import com.tellelio.agent.util.StringUtil;
import com.tellelio.agent.util.SystemUtil;

import java.io.IOException;
import java.util.Map;

public class StopContainerAction extends AbstractAction {
	// 容器路径
	private String defaultContainerHome;
	// 容器类型
	private String defaultContainerType;

	@Override
	public int execute(IfpMessage inDataObj) throws Exception {
		int result = Constant.SUCCESS;
		Map<String, Object> bodyMap = inDataObj.getBody();
		Trace.info(this, bodyMap.toString());
		String containerHome = (String) bodyMap.get("containerHome");
		String containerType = (String) bodyMap.get("containerType");
		// Home and type are replaced together, so a request that gives only one of them still uses
		// both defaults.
		if (!StringUtil.hasText(containerHome) || !StringUtil.hasText(containerType)) {
			containerHome = defaultContainerHome;
			containerType = defaultContainerType;
		}

		String containerPort = (String) bodyMap.get("containerPort");
		// The port is required because the final kill step finds the process by its port.
		if (!StringUtil.hasText(containerPort)) {
			result = Constant.FAIL;
			setOutErrorMsg("E00002", PropertyPlaceholder.getProperty("E00002"));
			return result;
		} else {
			boolean stopped = stopContainer(containerHome, containerType, containerPort);
			// 添加调用结果: 停容器命令出错(E00007)或kill失败时为1
			Map<String, Object> body = getOutIfpMsg().getBody();
			// The worker thread records E00007 through setOutErrorMsg, so an errorCode key marks a
			// failed stop command even when the kill step reported success.
			if (!stopped || body.containsKey("errorCode")) {
				result = Constant.FAIL;
			}
			body.put("result", result);
		}
		return result;
	}

	/**
	 * 停容器
	 */
	public boolean stopContainer(String containerHome, String containerType) {
		// Synchronous variant: it blocks until both output streams are read as GBK text and
		// returns false only on IOException.
		String cmdHome = ContainerUtil.getContainerCmdHome(containerHome, containerType);
		String cmd = ContainerUtil.getContainerStopCmd(containerType);
		Process process = SystemUtil.getProcess(cmdHome, cmd);
		try {
			String inMsg = FileUtil.inputStreamToString(process.getInputStream(), "GBK");
			String errorMsg = FileUtil.inputStreamToString(process.getErrorStream(), "GBK");
			Trace.info(this, "inMsg=" + inMsg);
			Trace.info(this, "errorMsg=" + errorMsg);
			return true;
		} catch (IOException e) {
			Trace.error(this, e);
			return false;
		}
	}

	public boolean stopContainer(String containerHome, String containerType, String containerPort) {
		Thread stopContainerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String cmdHome = "";
				String cmd = "";
				try {
					Trace.info(this, "停容器{}, {}", containerHome, containerType);
					cmdHome = ContainerUtil.getContainerCmdHome(containerHome, containerType);
					cmd = ContainerUtil.getContainerStopCmd(containerType);
					Process process = SystemUtil.getProcess(cmdHome, cmd, true);
					FileUtil.readStreamWithNoBlock(process.getInputStream(), 0);
				} catch (Exception e) {
					Trace.error(this, "停容器失败", e);
					setOutErrorMsg("E00007",
							PropertyPlaceholder.getProperty("E00007") + " 命令执行目录:" + cmdHome + " 命令:" + cmd);
					getOutIfpMsg().getBody().put("Exception",e);
				}
				// 继续执行
				synchronized (StopContainerAction.this) {
					StopContainerAction.this.notifyAll();
				}
			}
		});
		stopContainerThread.start();
		// 主线程等待
		synchronized (this) {
			try {
				// 10 * 5 * 1000 = 50000 ms; the wait ends earlier if the worker calls notifyAll.
				wait(10 * 5 * 1000); //等待50秒
			} catch (InterruptedException e) {
				Trace.error(this, e);
			} finally {
				// A worker still running when the wait ends is interrupted before the kill step
				// runs.
				if (null != stopContainerThread && stopContainerThread.isAlive()) {
					stopContainerThread.interrupt();
				}
			}
		}
		Trace.info(this, "检查进程是否真正停止，没有就再kill一次");
        // The return value reflects only the kill check, not whether the stop command itself
        // succeeded.
        return killContainer(containerHome, containerType, containerPort);
	}

	/**
	 * kill容器
	 */
	public boolean killContainer(String containerHome, String containerType, String containerPort) {
		// 停容器不掉, 直接杀死容器
		String pid = CMDUtil.getPidByPort(containerPort);
		// No pid on the port means the container has already stopped, and this counts as success.
		if (StringUtil.hasText(pid)) {
			Trace.info(this, "kill容器{}, {}, {}, pid: {}", containerHome, containerType, containerPort, pid);
			return CMDUtil.killProcessByPid(pid);
		} else {
			// 容器已经停止
			return true;
		}
	}

	public String getDefaultContainerHome() {
		return defaultContainerHome;
	}

	public void setDefaultContainerHome(String defaultContainerHome) {
		this.defaultContainerHome = defaultContainerHome;
	}

	public String getDefaultContainerType() {
		return defaultContainerType;
	}

	public void setDefaultContainerType(String defaultContainerType) {
		this.defaultContainerType = defaultContainerType;
	}

	public static void main(String[] args) {
		AgentInitializer.init();
		StopContainerAction action = SpringUtil.getBean("stopContainerAction",
				StopContainerAction.class);
		// Runs the full stop flow for port 8087 with empty home and type.
		action.stopContainer("", "","8087");
	}
}
