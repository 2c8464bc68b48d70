/*
 * Base class for actions. The public execute(Object) marks the output header as JSON, turns the
 * input into an IfpMessage and passes it to the overridable execute(IfpMessage). Results are
 * written into the out message, which ActionManager replaces before each call.
 */
package com.tellelio.agent.server.action;

import com.tellelio.agent.common.Constant;
import com.tellelio.agent.model.IfpMessage;
import com.tellelio.agent.model.MessageModel;

import java.util.Map;

/**
 * AbstractAction
 * 
 * 
 */
public abstract class AbstractAction implements Action {
	// 此对象为Action执行结果
	private IfpMessage outIfpMsg = new IfpMessage();

	public IfpMessage getOutIfpMsg() {
		return outIfpMsg;
	}

	public void setOutIfpMsg(IfpMessage outIfpMsg) {
		this.outIfpMsg = outIfpMsg;
	}

	@Override
	public int execute(Object inDataObj) throws Exception {
		init();
		// An IfpMessage passes straight through and a Map is rendered to JSON and parsed back.
		// Anything else, such as an undecoded ByteBuf, yields FAIL.
		if (inDataObj instanceof IfpMessage) {
			return execute((IfpMessage) inDataObj);
		} else if(inDataObj instanceof Map){
			IfpMessage ifpMsg = ActionManager.convertToIfpMsg((Map)inDataObj);
			return execute(ifpMsg);
		} else {
			return Constant.FAIL;
		}
	}

	private void init() {
		Map<String, Object> header = getOutIfpMsg().getHeader();
		header.put("type", MessageModel.MESSAGE_TYPE_JSON);
	}

	public int execute(IfpMessage inDataObj) throws Exception {
		return Constant.SUCCESS;
	}

	/**
	 * Besides the error text, this sets result to FAIL, so callers can treat the presence of
	 * errorCode as a failure marker.
	 */
	public void setOutErrorMsg(String errorCode, String errorMsg) {
		getOutIfpMsg().getBody().put("errorCode", errorCode);
		getOutIfpMsg().getBody().put("errorMsg", errorMsg);
		getOutIfpMsg().getBody().put("result", Constant.FAIL);
	}
}
