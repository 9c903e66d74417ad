/*
 * Runs a background thread that moves queued log lines to a list of writers about every five
 * seconds. Producers on any thread call logWithTimestamp or enqueue to add to a concurrent queue.
 * Each pass drops failed writers, asks connected-but-not-ready writers to reconnect, then drains
 * the queue to every ready writer. When no writers remain, the thread shuts the dispatcher down
 * and exits. A Thread cannot be started twice, so LogManager builds a new dispatcher instead of
 * restarting one.
 */
package com.lanlerio.util.log;

import com.lanlerio.util.DateUtils2;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogDispatcher extends Thread {

    private List<LogWriter> writers = new ArrayList<>();

    private AbstractQueue<String> queue = new ConcurrentLinkedQueue<>();

    private AbstractQueue<String> spareQueue = new ConcurrentLinkedQueue<>();

    /**
     * running is set by start and cleared by shutdown or an interrupt. stopped only ever becomes
     * true, and enqueue refuses lines once it is.
     */
    private boolean running;
    private boolean stopped;

    protected LogDispatcher() {

    }

    public void addWriter(LogWriter writer) {
        if (writer != null) {
            if (this.writers == null) {
                this.writers = new ArrayList<>();
            }
            this.writers.add(writer);
        }
    }

    /**
     * Kills each writer and nulls the writer list and both queues. After this, later enqueue calls
     * are ignored and the run loop exits at its next check of running.
     */
    protected void shutdown() {
        this.stopped = true;
        this.running = false;
        if (this.writers != null && !this.writers.isEmpty()) {
            for (Iterator<LogWriter> it = this.writers.iterator(); it.hasNext(); ) {
                LogWriter writer = it.next();
                writer.kill();
                it.remove();
            }
            this.writers.clear();
            this.writers = null;
        } else {
            this.writers = null;
        }
        if (this.queue != null) {
            this.queue.clear();
            this.queue = null;
        }
        if (this.spareQueue != null) {
            this.spareQueue.clear();
            this.spareQueue = null;
        }
    }

    public List<LogWriter> getWriters() {
        return writers;
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public boolean isRunning() {
        return this.running;
    }

    protected void logWithTimestamp(String str) {
        String time = DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));
        str = time + " " + str;
        enqueue(str);
    }

    /**
     * Lines that arrive before start or after shutdown are dropped, not buffered.
     */
    protected void enqueue(String str) {
        if (this.queue != null && this.running && !this.stopped) {
            this.queue.add(str);
        }
    }

    @Override
    public void run() {
        int sleep = 5000;

        while (this.running) {
            boolean writerReady = false;
            long nanoTime = System.currentTimeMillis();
            synchronized (this.writers) {
                if (this.queue == null || this.writers == null || this.writers.isEmpty()) {
                    LogHelper.print("工作队列为空，日志引擎关闭");
                    shutdown();
                    return;
                }
                for (Iterator<LogWriter> it = this.writers.iterator(); it.hasNext(); ) {
                    LogWriter writer = it.next();
                    if (writer != null) {
                        if (writer.isReady()) {
                            writerReady = true;
                        } else {
                            if (writer.isFailed()) {
                                it.remove();
                            } else if (writer.isConnected()) {
                                writer.reconnect();
                            }
                        }
                    }
                }
                // writerReady comes from the scan above; if no writer was ready, the queue keeps
                // growing until one is. Each line goes to all ready writers, so it reaches both
                // the file and the socket when both are attached.
                while (!this.queue.isEmpty() && !this.writers.isEmpty() && writerReady) {
                    String content = this.queue.poll();
                    for (LogWriter w : this.writers) {
                        if (w != null && w.isReady()) {
                            w.write(content);
                        }
                    }
                }
            }

            // Subtracting the time the pass took keeps passes about 5000 ms apart. A pass that
            // took 1200 ms sleeps 3800 ms; one that overran is clamped to 0.
            long interval = sleep - (System.currentTimeMillis() - nanoTime);
            if (interval < 0) {
                interval = 0;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.running = false;
                this.stopped = true;
            }
        }
    }

    @Override
    public void start() {
        // The guard turns a second start on a running dispatcher into a no-op, instead of the
        // exception Thread raises for a repeated start.
        if (!this.running) {
            // mark as running before the thread can check the loop condition
            this.running = true;
            super.start();
        }
    }
}
