package app.crawler;

import lombok.Data;

/**
 * How sending a record to a deploy rule ended.
 */
@Data
public class DeployResult {

    private boolean success;
    private String message;
}
