/*
 * Listener for file transfers that implements success, failure and cancel callbacks, records the
 * failure and cancel states through setStatus, and logs every outcome through Trace.
 */
package com.tellelio.agent.listener;

import com.tellelio.agent.common.Constant;
import com.tellelio.agent.log.Trace;

public class DefaultFileTransferListener extends AbstractAgentListener implements CancelListener,SucessListener,FailListener {

	@Override
	public void onFail(Throwable failException) {
		this.setStatus(Constant.FAIL);
		
		Trace.error(this, "文件传输失败");
		Trace.error(this, "failException:" + failException);
	}

	@Override
	public void onSucess() {
		Trace.info(this, "文件传输成功");		
	}

	@Override
	public void onCancel() {
		this.setStatus(Constant.CANCEL);
		Trace.warn(this, "文件传输取消");
	}
}
