/*
 * Pushes a local file to an agent server through a chain of sendFile overloads. The public
 * nine-argument form checks its inputs and the file, wraps an optional named listener, and passes
 * on. The eight-argument form registers listeners in agentConfig's shared per-application map,
 * builds the RequestFileModel with its MD5, and packs it with the writer and listeners into a
 * channel-init map. The last form runs an AgentClient on a new thread, so results reach the caller
 * only through the listeners, the writer and the log.
 */
package com.tellelio.agent.client;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.AgentInitializer;
import com.tellelio.agent.client.listener.FileTransferListener;
import com.tellelio.agent.common.Constant;
import com.tellelio.agent.listener.AgentListener;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.util.MD5FileUtil;
import com.tellelio.agent.util.SpringUtil;
import com.tellelio.agent.util.StringUtil;

import java.io.File;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClientManager {

    /**
     * Runs init, then sends one sample file with a FileTransferListener registered under the
     * deploy listener name and no writer.
     */
    public static void main(String[] args) {

        // 初始化
        ClientManager.init();

        // 初始化部署日志监听器数据
        HashMap<String, Object> configData = new HashMap<String, Object>();
        configData.put("appName", "apptest");
        configData.put("fileBackupTime", "20171107173745");
        sendFile("192.168.2.100", "8081", "C:/Users/example/ifp-agent/apptest/wars/20171106175519/apptest.war", "apptest", "20171107173745", "53", Constant.DEPLOY_LISTENER, new FileTransferListener(configData), null);

    }

    /**
     * 初始化
     */
    public static void init() {
        AgentInitializer.init();
    }

    private static String getFileType(String fileName) {
        // Returns the extension with its dot, so "apptest.war" gives ".war". A name with no dot
        // makes lastIndexOf return -1 and substring throw, and the calling sendFile catches and
        // logs that exception.
        return fileName.substring(fileName.lastIndexOf("."), fileName.length());
    }

    /**
     * 发送文件
     */
    public static void sendFile(/*agentClient 链接 agentServer的IP*/String serverHost, /*容器端口*/ String containerPort,/*需要部署的本地文件路径*/ String filePath, /*需要部署的应用名称*/String appName,/*需要部署的应用对应的备份时间*/String warbackupTime, String warbackupNum) {
        // With no listener and no writer, nothing is registered in the shared map, and AgentClient
        // falls back to its default listener.
        ClientManager.sendFile(serverHost, containerPort, filePath, appName, warbackupTime, warbackupNum, null, null, null);
    }

    public static void sendFile(/*agentClient 链接 agentServer的IP*/String serverHost, /*容器端口*/ String containerPort,/*需要部署的本地文件路径*/ String filePath, /*需要部署的应用名称*/String appName,/*需要部署的应用对应的备份时间*/String warbackupTime, String warbackupNum, /*部署监听器名称*/String listenerName, /* 部署监听器*/AgentListener agentListener,/*日志输出目标*/ Writer writer) {
        // 参数校验
        if (checkIsEmpty(serverHost, containerPort, filePath, appName, warbackupTime, warbackupNum))
            return;

        if (StringUtil.hasText(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                Trace.warn(ClientManager.class, "filePath=" + filePath + " 不存在");
                return;
            } else if (!file.isFile()) {
                Trace.warn(ClientManager.class, "filePath=" + filePath + " 不是一个文件");
                return;
            }
            LinkedHashMap<String, AgentListener> agentListeners = null;
            // A listener is registered only when both the name and the instance are given;
            // otherwise the map stays null and the shared registry is left untouched.
            if (null != listenerName && null != agentListener) {
                agentListeners = new LinkedHashMap<String, AgentListener>();
                agentListeners.put(listenerName, agentListener);
            }
            ClientManager.sendFile(serverHost, containerPort, filePath, appName, warbackupTime, warbackupNum, agentListeners, writer);
        }
    }

    /**
     * @param serverHost        agentClient 链接 agentServer的IP
     * @param containerPort     容器端口
     * @param filePath          需要部署的本地文件路径
     * @param appName           需要部署的应用名称
     * @param warbackupTime     需要部署的应用对应的备份时间
     * @param warbackupNum      备份序列号
     */
    private static boolean checkIsEmpty(String serverHost, String containerPort, String filePath, String appName, String warbackupTime, String warbackupNum) {
        // All six checks run without short-circuiting, so every field is checked instead of
        // stopping at the first empty one.
        boolean isEmpty = false;
        Trace.info(ClientManager.class, "-----------------------------serverHost=" + serverHost);
        Trace.info(ClientManager.class, "-----------------------------containerPort=" + containerPort);
        Trace.info(ClientManager.class, "-----------------------------filePath=" + filePath);
        Trace.info(ClientManager.class, "-----------------------------warbackupTime=" + warbackupTime);
        Trace.info(ClientManager.class, "-----------------------------appName=" + appName);
        Trace.info(ClientManager.class, "-----------------------------warbackupNum=" + warbackupNum);
        if (StringUtil.checkIsEmpty("serverHost", serverHost)) {
            isEmpty = true;
        }
        if (StringUtil.checkIsEmpty("containerPort", containerPort)) {
            isEmpty = true;
        }
        if (StringUtil.checkIsEmpty("filePath", filePath)) {
            isEmpty = true;
        }
        if (StringUtil.checkIsEmpty("appName", appName)) {
            isEmpty = true;
        }
        if (StringUtil.checkIsEmpty("warbackupTime", warbackupTime)) {
            isEmpty = true;
        }
        if (StringUtil.checkIsEmpty("warbackupNum", warbackupNum)) {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * @param serverHost         agentClient 链接 agentServer的IP
     * @param containerPort      容器端口
     * @param filePath           需要部署的本地文件路径
     * @param appName            需要部署的应用名称
     * @param warbackupTime      需要部署的应用对应的备份时间
     * @param warbackupNum       备份序列号
     * @param registryListeners  监听器集合
     * @param writer             响应流。
     */
    public static void sendFile(String serverHost, String containerPort, String filePath, String appName, String warbackupTime, String warbackupNum, LinkedHashMap<String, AgentListener> registryListeners, Writer writer) {
        AgentConfig agentConfig = SpringUtil.getBean("agentConfig", AgentConfig.class);
        // Listeners are keyed by host, container port, backup time and app name, for example
        // "h:8080/t1/app". A second send with the same key merges into the existing map and
        // replaces entries that have the same listener name. An absent or empty entry is replaced
        // by the caller's map object itself.
        if (null != registryListeners && registryListeners.size() > 0) {
            Map<String, LinkedHashMap<String, AgentListener>> listeners = agentConfig.getSingleAppListeners();
            String key = serverHost + ":" + containerPort + "/" + warbackupTime + "/" + appName;
            Map<String, AgentListener> singleAppListener = listeners.get(key);
            if (null == singleAppListener || singleAppListener.size() <= 0) {
                listeners.put(key, registryListeners);
            } else {
                singleAppListener.putAll(registryListeners);
            }
        }
        // Parsed outside the try, so a non-numeric serverPort setting throws to the caller instead
        // of being logged. This is the agent server's port, which is separate from containerPort.
        int serverPort = Integer.parseInt(agentConfig.getString("serverPort"));
        try {
            RequestFileModel requestFile = new RequestFileModel();
            File file = new File(filePath);
            String fileName = file.getName();

            requestFile.setFile(file);
            // The MD5 is computed over the whole file before any connection is made, so a large
            // file delays the start of the transfer.
            requestFile.setFile_md5(MD5FileUtil.getFileMD5String(file));
            requestFile.setFile_name(fileName);
            requestFile.setFile_type(getFileType(fileName));
            // Position 0 makes the transfer start at the beginning of the file.
            requestFile.setStarPos(0L);
            requestFile.setAppName(appName);
            // The agent host is also recorded as the container's IP.
            requestFile.setContainerIp(serverHost);
            requestFile.setContainerPort(containerPort);
            requestFile.setWarbackupTime(warbackupTime);
            requestFile.setWarbackupNum(warbackupNum);

            Map<String, Object> channelInitConfig = new HashMap<String, Object>();
            channelInitConfig.put(Constant.FileTransferHandler_requestFile, requestFile);
            // The writer and the listener map may be null; AgentClient.setChannelInitConfig copies
            // only non-null entries into its fields.
            channelInitConfig.put(Constant.FileTransferHandler_writer, writer);
            channelInitConfig.put(Constant.FileTransferHandler_callbackListeners, registryListeners);
            Trace.info(ClientManager.class, requestFile.toString());

            ClientManager.sendFile(serverHost, serverPort, channelInitConfig);

        } catch (Exception e) {
            Trace.error(ClientManager.class, e);
        }
    }

    /**
     * @param serverHost         agentClient 链接 agentServer的IP
     * @param serverPort         agentClient 链接 agentServer的端口
     * @param channelInitConfig  初始化agentClient 所需要的配置和参数。
     */
    public static void sendFile(String serverHost, int serverPort, Map<String, Object> channelInitConfig) {
        // Each call starts a new thread and keeps no reference to it. Failures show up only in the
        // log, the writer and the listener status.
        new Thread(new AgentClient(serverHost, serverPort, channelInitConfig)).start();
    }
}
