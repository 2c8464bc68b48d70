/*
 * Holds agent settings set through setters by the Spring container: a string map read by getters
 * that fall back to defaults, an ordered map of pipeline names to handler bean names, global
 * listeners, and listeners grouped by key. addSingleAppListener and getSingleAppListener build and
 * read those groups, and a static method supplies the default workspace directory.
 */
package com.tellelio.agent;

import com.tellelio.agent.listener.AgentListener;
import com.tellelio.agent.util.FileUtil;
import com.tellelio.agent.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @Description:    agent Spring 配置文件
 */

public class AgentConfig implements Serializable {


    /**
     * 功能描述:配置文件单独属性
     */
    private Map<String, String> config;

    /**
     * 功能描述:channel ChannelHandler 任务
     */
    private LinkedHashMap<String, String> handlers;

    /**
     * 功能描述:channel 监听器的多实例
     */
    private LinkedHashMap<String, AgentListener> globalListeners;


    /**
     * 功能描述:channel 任务的单实例被监听器
     */
    private HashMap<String, LinkedHashMap<String, AgentListener>> singleAppListeners = new HashMap<String, LinkedHashMap<String, AgentListener>>();


    public HashMap<String, LinkedHashMap<String, AgentListener>> getSingleAppListeners() {
        return singleAppListeners;
    }


    /**
     * 功能描述:provide spring to init
     */
    public void setSingleAppListeners(HashMap<String, LinkedHashMap<String, AgentListener>> singleAppListeners) {
        this.singleAppListeners = singleAppListeners;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    /**
     * A missing key and a blank value are treated alike, so null or whitespace such as "  "
     * returns defaultValue. Any other value comes back unchanged.
     */
    public String getConfString(String key, String defaultValue) {
        String value = config.get(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        return value;
    }

    public String getString(String key) {
        return config.get(key);
    }

    public int getInt(String key, int defaultValue) {
        String value = config.get(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        // Only blank values fall back to the default. A present but non-numeric value such as
        // "abc", or " 8 " with spaces, makes parseInt throw NumberFormatException.
        return Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = config.get(key);
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        // parseBoolean is true only for "true" in any case, so "yes" gives false rather than
        // defaultValue.
        return Boolean.parseBoolean(value);
    }

    public LinkedHashMap<String, String> getHandlers() {
        // The channel initializer adds handlers to each pipeline in this map's iteration order.
        return handlers;
    }

    public void setHandlers(LinkedHashMap<String, String> handlers) {
        this.handlers = handlers;
    }


    public LinkedHashMap<String, AgentListener> getGlobalListeners() {
        return globalListeners;
    }

    public void setGlobalListeners(LinkedHashMap<String, AgentListener> listeners) {
        this.globalListeners = listeners;
    }


    public void addSingleAppListener(String key, String listenerName, AgentListener agentListener) {
        if (null != this.singleAppListeners) {
            LinkedHashMap<String, AgentListener> singleAppListener = this.singleAppListeners.get(key);
            // The first listener for a key creates that key's ordered inner map. Reusing a
            // listenerName under the same key replaces the earlier listener but keeps its
            // position.
            if (null != singleAppListener) {
                singleAppListener.put(listenerName, agentListener);
            } else {
                singleAppListener = new LinkedHashMap<String, AgentListener>();
                singleAppListener.put(listenerName, agentListener);
                this.singleAppListeners.put(key, singleAppListener);
            }

        }

    }


    public Map<String, AgentListener> getSingleAppListener(String key) {
        if (StringUtil.hasText(key)) {
            // Returns null for a blank key, a null or empty outer map, or an unknown key, so
            // callers must check before iterating.
            return null != this.singleAppListeners && this.singleAppListeners.size() > 0 ? this.singleAppListeners.get(key) : null;
        }
        return null;
    }

    /**
     * 功能描述:获得远程客户端agent执行空间
     */
    public String getAgentWorkSpace() {
        return "";
    }

    public static String getDeaultWorkspace() {
        // Builds the path from the user.home property, so /home/agent becomes
        // /home/agent/ifp-agent. The directory is created only when absent.
        String defaultWarBackupPath = System.getProperty("user.home") + "/ifp-agent";
        boolean fileExists = FileUtil.isFileExists(defaultWarBackupPath);

        if (!fileExists) {
            FileUtil.createDir2(defaultWarBackupPath);
        }
        return defaultWarBackupPath;


    }


}
