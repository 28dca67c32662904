package app.crawler;

import java.io.Serializable;

/**
 * What every run over a page keeps: the page URL, the task's name, the content, and how the run
 * ended. A run fails when it gets an error log; its result code is then -1.
 */
public abstract class AbstractState implements Serializable {

    private static final long serialVersionUID = 1L;

    private String currentUrl;
    private String taskName;
    private String content;
    private String errorLog;
    /** -1 until the run finds the next page itself (then 1). */
    private int resultCode = -1;

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getErrorLog() {
        return errorLog;
    }

    /** A non-null log marks the run failed. */
    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public boolean hasFailed() {
        return errorLog != null;
    }

    /** -1 when the run failed or left the next page to the paging variables; 1 when it found the next page. */
    public int getResultCode() {
        return hasFailed() ? -1 : resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
