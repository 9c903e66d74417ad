/*
 * Manages one mosquitto child process for the whole JVM, kept in static fields under the class
 * lock. start() picks a free port, launches mosquitto with verbose logging into a temp file, waits
 * until the port accepts connections, then sets watch.mqtt.url. subscriptions and unsubscriptions
 * count matching lines in that log, and stop() kills the process and clears the property.
 */
package com.example.guardian;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The push broker for the tests that need one and for the start command: Debian's mosquitto on a
 * free loopback port (started once, stopped with the JVM or by {@link #stop()}). It sets the system
 * property watch.mqtt.url, which the app's ServerConfig.resolveMqtt and the watch server stand-in's
 * publisher read.
 */
public final class Broker {
    /**
     * Null before start and after stop; a process that has exited also counts as not running.
     */
    private static Process process;
    private static String url;
    /**
     * Kept after stop, so the counts stay readable until the next start makes a new log.
     */
    private static File log;

    private Broker() {
    }

    /** Starts mosquitto if it is not running; returns its address, tcp://127.0.0.1:port. */
    public static synchronized String start() {
        // A live process is reused as is, with the same port and log.
        if (process != null && process.isAlive()) {
            // a test in another Robolectric sandbox may have pointed the app at its own broker
            System.setProperty("watch.mqtt.url", url);
            return url;
        }
        int port;
        // Binding port 0 lets the system choose a free loopback port; the socket closes at once,
        // leaving its number for mosquitto.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Uses the usual install path when present, otherwise whatever mosquitto the PATH finds.
        String command = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        try {
            log = File.createTempFile("mosquitto-" + port + "-", ".log");
            log.deleteOnExit();
            // without a configuration file mosquitto 2 listens on this machine only; -v logs each
            // subscription, which subscriptions(topic) counts
            process = new ProcessBuilder(command, "-v", "-p", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(log).start();
        } catch (IOException e) {
            throw new IllegalStateException("mosquitto is not installed (apt-get install mosquitto)", e);
        }
        final Process started = process;
        // Kills the broker when the JVM exits, even if stop() is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // Polls for up to 10 s, each attempt waiting at most 500 ms to connect and then pausing 50
        // ms; a process that has already exited fails at once instead of waiting out the deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                break;
            } catch (IOException e) {
                if (!started.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("mosquitto did not start on port " + port);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        url = "tcp://127.0.0.1:" + port;
        System.setProperty("watch.mqtt.url", url);
        return url;
    }

    /** How many times a client has subscribed to topic on this broker so far. */
    public static synchronized int subscriptions(String topic) {
        if (log == null) {
            return 0;
        }
        int count = 0;
        try {
            for (String line : java.nio.file.Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                // -v writes "<time>: <client> <qos> <topic>" once the subscription is in place
                if (line.matches("\\d+: \\S+ [012] " + java.util.regex.Pattern.quote(topic))) {
                    count++;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    /** How many times a client has unsubscribed from topic on this broker so far. */
    public static synchronized int unsubscriptions(String topic) {
        if (log == null) {
            return 0;
        }
        int count = 0;
        try {
            for (String line : java.nio.file.Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                // -v writes "<time>: <client> <topic>" once the subscription is removed
                if (line.matches("\\d+: \\S+ " + java.util.regex.Pattern.quote(topic))) {
                    count++;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    /**
     * Does nothing when no broker runs; url and log are left as they were.
     */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
            System.clearProperty("watch.mqtt.url");
        }
    }
}
