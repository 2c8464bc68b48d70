/*
 * Command-line example that sends one file to an agent after initializing the client manager, with
 * a FileTransferListener built from the app name and backup time. Progress records are written to
 * standard output.
 */
import com.tellelio.agent.client.ClientManager;
import com.tellelio.agent.client.listener.FileTransferListener;
import com.tellelio.agent.common.Constant;

import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * 示例: 把一个文件发送到agent, 进度写到标准输出
 * 参数: agent主机 容器端口 文件 应用名 备份时间 保留的备份数
 */
public class SendFile {

	public static void main(String[] args) {
		ClientManager.init();
		HashMap<String, Object> configData = new HashMap<String, Object>();
		configData.put("appName", args[3]);
		configData.put("fileBackupTime", args[4]);
		ClientManager.sendFile(args[0], args[1], args[2], args[3], args[4], args[5], Constant.DEPLOY_LISTENER,
				new FileTransferListener(configData), new OutputStreamWriter(System.out));
	}
}
