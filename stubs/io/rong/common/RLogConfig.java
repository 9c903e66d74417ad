// Small replacement for RongCloud's RLogConfig, as RLogFileProcessor uses it: where the log file is, its size
// limit, and the gzip archives made from it (newest last) with their total size and its limit.
package io.rong.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RLogConfig {

    public static class ZipConfig {
        private final String path;
        private final long size;
        private final long startTime;
        private final long endTime;

        public ZipConfig(String path, long size, long startTime, long endTime) {
            this.path = path;
            this.size = size;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }
    }

    private final String filePath;
    private final long fileMaxSize;
    private final String zipDir;
    private final long zipMaxSize;
    private long startTime;
    private long zipCurrentSize;
    private List<ZipConfig> zipConfig = new ArrayList<>();

    public RLogConfig(String filePath, long fileMaxSize, String zipDir, long zipMaxSize) {
        this.filePath = filePath;
        this.fileMaxSize = fileMaxSize;
        this.zipDir = zipDir;
        this.zipMaxSize = zipMaxSize;
        this.startTime = System.currentTimeMillis();
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileMaxSize() {
        return fileMaxSize;
    }

    public String getzipFilePath(String zipFileName) {
        return new File(zipDir, zipFileName).getPath();
    }

    public long getZipMaxSize() {
        return zipMaxSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getZipCurrentSize() {
        return zipCurrentSize;
    }

    public void setZipCurrentSize(long zipCurrentSize) {
        this.zipCurrentSize = zipCurrentSize;
    }

    public List<ZipConfig> getZipConfig() {
        return zipConfig;
    }

    public void setZipConfig(List<ZipConfig> zipConfig) {
        this.zipConfig = zipConfig;
    }
}
