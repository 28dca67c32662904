/*
 * Status constants. The first five carry comments meaning active, inactive, failed, completed and
 * downloading.
 */
package app.crawler;

public enum RecordStatus {

    /** 有效. */
    ACTIVE,
    /** 无效. */
    INACTIVE,

    /**
     * 失败
     */
    Failure,

    /**
     * 完成
     */
    Completed,

    /**
     * 下载中
     */
    Downloading,

    Y,
    M,
    D,
    USED,
    NEW,
    AUDITED;
}
