package app.crawler;

/**
 * How a fetch or download ended, with the status text and display color the log table keeps.
 */
public enum DownloadStatus {
    FAILURE("failure", "red"),
    STATUS_FILE_DOWNLOAD_DOWNLOADING("downloading", "blue"),
    STATUS_FILE_DOWNLOAD_COMPLETED("completed", "green"),
    STATUS_FILE_DOWNLOAD_FAILURE("failure", "red");

    private final String status;
    private final String color;

    DownloadStatus(String status, String color) {
        this.status = status;
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public String getColor() {
        return color;
    }
}
