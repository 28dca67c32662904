package com.evsaro.plugin.bo;

import com.evsaro.plugin.FileSavePlugin.FileDownloadStatusService;

import java.util.Map;

/**
 * What a file-save plugin is asked to save: the plugin's own settings (with "file.save.sub.dir",
 * the folder to save into), the URL of the file, and where to report its progress.
 */
public class FileSavePluginBo {

    private final Map<String, String> params;
    private final String fileUrl;
    private final FileDownloadStatusService statusService;

    public FileSavePluginBo(Map<String, String> params, String fileUrl, FileDownloadStatusService statusService) {
        this.params = params;
        this.fileUrl = fileUrl;
        this.statusService = statusService;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public FileDownloadStatusService getStatusService() {
        return statusService;
    }
}
