package app.crawler;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An email notice rule: who gets which mail, named by its remark.
 */
@Data
@AllArgsConstructor
public class EmailNotice {

    private Long id;
    private String recipient;
    private String title;
    private String template;
    private String remark;
    private String topics;
}
