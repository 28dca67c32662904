package app.crawler;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file attached to a mail.
 */
@Getter
@AllArgsConstructor
public class EmailAttachment {

    private String contentType;
    private String filename;
    private byte[] content;
}
