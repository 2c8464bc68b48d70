/*
 * Writes a file received as a stream of RequestFileModel chunks on the agent side, and answers
 * each chunk with a ResponseFileModel. Per-transfer state comes from the base class: start,
 * byteRead, file, fileSize and randomAccessFile. The first chunk, recognized by start being 0,
 * resolves the target path, checks any existing copy by MD5 and opens the file. Each chunk is then
 * written at start, and start advances by the chunk length. When the file is complete, the handler
 * sends a final response and clears file, fileSize and randomAccessFile.
 */
package com.tellelio.agent.server.handler;

import com.tellelio.agent.AgentConfig;
import com.tellelio.agent.log.Trace;
import com.tellelio.agent.model.RequestFileModel;
import com.tellelio.agent.model.ResponseFileModel;
import com.tellelio.agent.util.BackupUtil;
import com.tellelio.agent.util.FileUtil;
import com.tellelio.agent.util.MD5FileUtil;
import com.tellelio.agent.util.SpringUtil;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * FileTransferHandler
 * 
 * 
 */
public class FileTransferHandler extends com.tellelio.agent.handler.FileTransferHandler {

    @Override
    public void channelRead(ChannelHandlerContext channelHandlerContext, Object receiveMsg) throws Exception {
        if (receiveMsg instanceof RequestFileModel) {
            RequestFileModel requestFileModel = (RequestFileModel) receiveMsg;
            // 获取文件数据
            byte[] bytes = requestFileModel.getBytes();
            // EndPos is the count of valid bytes in the array, so only that many bytes are written
            // below.
            byteRead = requestFileModel.getEndPos();
            // MD5检测
            String md5 = requestFileModel.getFile_md5();
            // 文件
            if (start == 0) {
                // Resolving the path also creates the backup directory and applies the retention
                // check, before anything is written.
                String path = getFileBackupPath(requestFileModel);
                Trace.info(this, "path={}", path);
                file = new File(path);
                fileSize = requestFileModel.getFile_size();
                // 已经上传, 并且文件MD5一致, 则不再重新上传
                if (file.exists()) {
                    Trace.info(this, "file exists:{}--{}[{}]", requestFileModel.getFile_name(),
                            requestFileModel.getFile_md5(), channelHandlerContext.channel().remoteAddress());
                    // A matching MD5 means the same content has already arrived. The completion
                    // response is sent at once and nothing is written, so start stays 0.
                    if (md5.equals(MD5FileUtil.getFileMD5String(file))) {
                        ResponseFileModel responseFile = new ResponseFileModel(start, md5);
                        responseFile.setFileBackupTime(requestFileModel.getWarbackupTime());
                        responseFile.setAppName(requestFileModel.getAppName());
                        responseFile.setContainerIp(requestFileModel.getContainerIp());
                        responseFile.setContainerPort(requestFileModel.getContainerPort());
                        channelHandlerContext.writeAndFlush(responseFile);
                        return;
                    } else {
                        Trace.warn(this, "与源文件不一致，{}文件可能已损坏，将删除重新传送", path);
                        // A mismatched copy is deleted so that the "rw" open below starts from an
                        // empty file. Without the delete, new chunks would overwrite parts of the
                        // old content and leave the rest in place.
                        file.delete();
                    }
                }
                randomAccessFile = new RandomAccessFile(file, "rw");
            }
            // 写入本次读到的数据
            randomAccessFile.seek(start);
            // Writing at start and then advancing start by byteRead keeps the offset equal to the
            // total bytes received. A chunk with endPos 0 writes nothing and goes to the
            // completion branch.
            randomAccessFile.write(bytes, 0, byteRead);
            start = start + byteRead;
            // Progress is sent only while bytes arrived and the file is still shorter than the
            // announced size. Example: with fileSize 300000, a first chunk of 2048 bytes gives
            // start 2048 and progress 2048*100/300000 = 0 in integer division. An empty chunk, or
            // reaching fileSize, falls through to the completion response.
            if (byteRead > 0 && start < fileSize && fileSize != -1) {
                // 将进度反馈给客户端
                ResponseFileModel responseFile = new ResponseFileModel(start, md5, start * 100 / fileSize);
                responseFile.setFileBackupTime(requestFileModel.getWarbackupTime());
                responseFile.setAppName(requestFileModel.getAppName());
                responseFile.setContainerIp(requestFileModel.getContainerIp());
                responseFile.setContainerPort(requestFileModel.getContainerPort());
                channelHandlerContext.writeAndFlush(responseFile);
            } else {
                Trace.info(this, "create file success:{}--{}[{}]", requestFileModel.getFile_name(),
                        requestFileModel.getFile_md5(), channelHandlerContext.channel().remoteAddress());
                ResponseFileModel responseFile = new ResponseFileModel(start, md5);
                responseFile.setFileBackupTime(requestFileModel.getWarbackupTime());
                responseFile.setAppName(requestFileModel.getAppName());
                responseFile.setContainerIp(requestFileModel.getContainerIp());
                responseFile.setContainerPort(requestFileModel.getContainerPort());
                channelHandlerContext.writeAndFlush(responseFile);
                // The file is closed and the transfer fields are cleared once the completion
                // response has been queued.
                randomAccessFile.close();
                file = null;
                fileSize = -1L;
                randomAccessFile = null;
            }
        } else {
            // Anything other than a chunk is passed to the base class's channelRead.
            super.channelRead(channelHandlerContext, receiveMsg);
        }
    }

    /**
     * 取得传送文件备份路径
     */
    protected String getFileBackupPath(RequestFileModel requestFileModel) {
        // 工作空间根目录
        String warBackupRootDir = SpringUtil
                .getBean("agentConfig", AgentConfig.class)
                .getConfString("agent_work_space", AgentConfig.getDeaultWorkspace());
        // appName
        String appName = requestFileModel.getAppName();
        // warbackupTime
        String warbackupTime = requestFileModel.getWarbackupTime();
        // file type
        String fileType = requestFileModel.getFile_type();
        // 备份次数
        String backupNum = requestFileModel.getWarbackupNum();
        // 本次文件存储路径: 工作空间/appName/wars/warbackupTime/appName+fileType
        String appBackupRootDir = warBackupRootDir + File.separator + appName + File.separator + "wars";
        String currentBackupDir = appBackupRootDir + File.separator + warbackupTime;
        Trace.info(this, "appBackupRootDir={}", appBackupRootDir);
        Trace.info(this, "currentBackupDir={}", currentBackupDir);
        // Each level is normalized and must stay under the level above it, so names containing
        // ".." or separators cannot place the file outside the workspace. A failed check throws
        // IllegalArgumentException before any directory is created.
        if (!isInsideDir(warBackupRootDir, appBackupRootDir)
                || !isInsideDir(appBackupRootDir, currentBackupDir)
                || !isInsideDir(currentBackupDir, currentBackupDir + File.separator + appName + fileType)) {
            throw new IllegalArgumentException("invalid file backup path: " + currentBackupDir);
        }
        // The directory is created only when it is missing, and the path string is replaced by
        // createDir's return value.
        if (!FileUtil.isFileExists(currentBackupDir)) {
            currentBackupDir = FileUtil.createDir(currentBackupDir);
        }
        // Retention is checked on the app's wars directory for every first chunk, using the kept
        // count as sent by the client.
        BackupUtil.checkBackup(appBackupRootDir, backupNum);
        return FileUtil.formatFilePath(currentBackupDir + "/" + appName + fileType);
    }

    /**
     * Compares absolute, normalized paths element by element with Path.startsWith. A sibling such
     * as /ws-other therefore does not count as inside /ws.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        return target.startsWith(base);
    }
}
