/*
 * Reads an input stream as UTF-8 text on its own thread and logs each non-blank line through Trace
 * until the stream ends or another thread sets the end flag. A watching thread polls the volatile
 * start, end and lastReadTime fields to see that reading began and when output last arrived.
 */
package com.tellelio.agent;

import com.tellelio.agent.log.Trace;
import com.tellelio.agent.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * @Description: 执行命令空间， 读取内容
 */
public class ReadStreamRunnable implements Runnable {
    private InputStream inStream;
    private volatile boolean start = false;
    private volatile boolean end = false;// 停止读取内容
    private volatile String lastReadTime;

    public String getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public void setInStream(InputStream inStream) {
        this.inStream = inStream;
    }

    public ReadStreamRunnable() {
    }

    public ReadStreamRunnable(InputStream is) {
        inStream = is;
    }

    public void run() {
        this.start = true;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(inStream,
                    "UTF-8"));
            String line = "";
            StringBuffer buffer = new StringBuffer();

            // The end flag is checked only after a line arrives, so setting it does not interrupt
            // a blocked readLine; the loop exits at the next line or at end of stream.
            // lastReadTime is refreshed for blank lines too.
            while (null != (line = in.readLine())) {
                this.lastReadTime = StringUtil.getCurrentTime2String(null);
                // 去掉空
                if (StringUtil.hasText(line)) {
                    Trace.info(this, line);
                    buffer.append(line).append("\n");
                }
                // 设置了停止标志则跳出
                if (this.end) {
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            Trace.error(this, e);
        } catch (IOException e) {
            Trace.error(this, e);
        } finally {
            // Both the reader and the raw stream are closed here, whether reading ended normally,
            // by the flag, or by an IOException.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Trace.error(this, e);
                }
            }
            if (null != inStream) {
                try {
                    this.inStream.close();
                } catch (IOException e) {
                    Trace.error(this, e);
                }
            }
        }
    }


    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

}
