package app.crawler;

import java.io.Serializable;

import lombok.Data;

/**
 * A notice mail template as the JSON-RPC clients send it.
 */
@Data
public class NoticeTemplateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private String content;
    private String from;
    private String cc;
    private String bcc;
}
