package com.evsaro.plugin;

import com.evsaro.plugin.bo.FileSavePluginBo;

import lombok.Data;

/**
 * A file-save plugin: saves the file at the URL it is given (bo.getFileUrl()) and returns what
 * the link in the page becomes (where the file is kept now). While it works it reports progress
 * to bo.getStatusService().
 */
public interface FileSavePlugin {

    public String execute(FileSavePluginBo bo) throws Exception;

    /**
     * One progress report of a download: the percentage done (100 or more: completed), the rate,
     * the lengths in bytes, a message, and the exception that made it fail (if any).
     */
    @Data
    public static class FileDownloadStatusBo {

        private String message;
        private Exception e;
        private double percentage;
        private double rate;
        private long fileLength;
        private long downloadFileLength;
        private boolean failure;
    }

    /** Takes the progress reports of one download. */
    public interface FileDownloadStatusService {

        public void save(FileDownloadStatusBo bo);
    }
}
