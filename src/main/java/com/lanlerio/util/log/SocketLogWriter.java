/*
 * Sends log lines as newline-terminated text over a TCP socket to a log server. init connects once
 * and writes the device header. While the writer is connected but not ready, the dispatcher calls
 * reconnect, which allows three attempts; a further call kills the writer. kill marks the writer
 * closed, which isFailed reports so the dispatcher removes it, and closes its stream.
 */
package com.lanlerio.util.log;

import android.content.Context;
import android.text.TextUtils;

import com.lanlerio.util.NetworkUtils;

import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * socket 日志写入
 */
public class SocketLogWriter extends BaseLogWriter {

    private String host;

    private int port;

    private Socket socket;

    private OutputStreamWriter writer;

    private boolean ready;

    private boolean closed;

    private boolean connected;

    /**
     * Counts down on each reconnect and is never restored in this class, so the limit covers the
     * writer's whole life.
     */
    private int retries = 3;

    public SocketLogWriter(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Closes any earlier socket and writer first so that each attempt starts fresh. The host must
     * pass NetworkUtils.isIpAddress, and a negative port, such as the -1 from a URL without
     * digits, is refused before connecting.
     */
    private boolean connect2() {
        try {
            if (null != this.socket) {
                this.socket.close();
                this.socket = null;
            }
            if (null != this.writer) {
                this.writer.close();
                this.writer = null;
            }
            if (TextUtils.isEmpty(this.host) || !NetworkUtils.isIpAddress(this.host)) {
                LogHelper.print("IP 地址错误！");
                return false;
            }
            if (this.port < 0) {
                LogHelper.print("端口错误！");
                return false;
            }
            this.socket = new Socket();
            // Blocks for up to 30000 ms; a timeout or refusal lands in the catch and leaves the
            // writer neither ready nor connected.
            this.socket.connect(new InetSocketAddress(this.host, this.port), 30000);
            if (this.socket.isConnected()) {
                this.connected = true;
                LogHelper.print("日志服务器连接成功！");
                this.writer = new OutputStreamWriter(this.socket.getOutputStream());
                this.ready = true;
                return true;
            } else {
                this.connected = false;
                LogHelper.print("日志服务器连接失败！");
                this.ready = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.print("日志服务器连接异常！");
            this.ready = false;
            this.connected = false;
        }
        return false;
    }

    @Override
    public boolean reconnect() {
        if (retries <= 0) {
            kill();
            return false;
        }
        retries -= 1;
        // The printed count is the attempt number: the first reconnect leaves retries at 2 and
        // prints 1.
        LogHelper.print("日志模块断线重连！" + (3 - retries));
        this.closed = false;
        return connect2();
    }

    @Override
    public boolean isFailed() {
        return this.closed;
    }

    @Override
    public boolean init(Context context) {
        this.closed = false;
        this.connected = false;
        boolean result = connect2();
        if (this.ready) {
            //写入工作设备信息基础信息
            writeDeviceInfo(context);
        }
        return result;
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void kill() {
        this.ready = false;
        this.closed = true;
        this.connected = false;
        if (this.writer != null) {
            try {
                writer.close();
                writer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void write(String str) {
        if (this.writer != null && this.ready && !TextUtils.isEmpty(str)) {
            try {
                this.writer.write(str);
                this.writer.write("\n");
                this.writer.flush();
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.print("日志write(log)" + e.getMessage());
                // A send failure clears ready and connected, so the dispatcher stops passing lines
                // to this writer.
                this.connected = false;
                this.ready = false;
            }
        }
    }
}
