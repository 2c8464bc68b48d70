/*
 * Records the outcome of a file transfer: failure and cancellation set the inherited status and
 * log a message, while success logs a message and then every value of the config map.
 */
package com.tellelio.agent.client.listener;

import com.tellelio.agent.common.Constant;
import com.tellelio.agent.listener.AbstractAgentListener;
import com.tellelio.agent.listener.CancelListener;
import com.tellelio.agent.listener.FailListener;
import com.tellelio.agent.listener.SucessListener;
import com.tellelio.agent.log.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 文件传输监听器
 * 如果传入的configData有值 则被赋值,如果没有传入则使用空的默认配置
 */
public class FileTransferListener extends AbstractAgentListener implements CancelListener,SucessListener,FailListener {

    /**
     * Defaults to an empty map, so with the no-argument constructor success logs only its fixed
     * message.
     */
    private HashMap<String, Object> configData = new HashMap<String, Object>();

    public FileTransferListener() {
    }

    /**
     * 使用HashMap配置监听器
     * @param configData 配置数据. 监听器参数
     */
    public FileTransferListener(HashMap<String, Object> configData) {
        this.configData = configData;
    }

    /**
     * 在文件传输失败时调用
     */
    @Override
    public void onFail(Throwable failException) {
    	this.setStatus(Constant.FAIL);
        Trace.error(this, "文件传输失败");
        Trace.error(this, "failException:"+ failException);
    }

    /**
     * 在文件传输成功后调用, 输出配置数据
     */
    @Override
    public void onSucess() {
        Trace.info(this, "文件传输成功");
        // A null map, given through the constructor or setter, skips the value logging; unlike
        // onFail and onCancel, success sets no status.
        if (null == configData) {
            return;
        }
        Iterator<Map.Entry<String, Object>> iterators = configData.entrySet().iterator();
        while (iterators.hasNext()) {
            Map.Entry<String, Object> listenerEntry = iterators.next();
            Object data = listenerEntry.getValue();
            // Only values are logged, through toString, in the map's iteration order.
            Trace.info(this, data.toString());
        }
    }

    /**
     * 取消任务
     */
    @Override
    public void onCancel() {
    	this.setStatus(Constant.CANCEL);
        Trace.warn(this, "文件传输取消");
    }

    public HashMap<String, Object> getConfigData() {
        return configData;
    }

    public void setConfigData(HashMap<String, Object> configData) {
        this.configData = configData;
    }

}
