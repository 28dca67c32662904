/*
 * Checks that DeployQueryService reads a named log file from the directory given by the logs.home
 * property. The test points that property at a temporary directory and restores it afterwards.
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class LogsAndDownloadsTest {

    @Test
    public void logServiceReadsTheLogFiles() throws Exception {
        String home = System.getProperty("logs.home");
        Path dir = Files.createTempDirectory("logs");
        Files.write(dir.resolve("crawler.log"), "one\ntwo\nthree\n".getBytes(StandardCharsets.UTF_8));
        System.setProperty("logs.home", dir.toString());
        try {
            DeployQueryService logs = new DeployQueryService(new DefaultQueueContext());
            // Asking for 2 lines answers the last two, joined without the final newline.
            assertEquals("two\nthree", logs.query(1L, 2, "crawler"));
            // 14 is the file's byte length: "one\n" 4, "two\n" 4, "three\n" 6.
            assertEquals(Long.valueOf(14), logs.readLogFilePointer(1L, "crawler"));
            assertEquals("two\n", logs.readLogFile(1L, "crawler", 1, 4));
            assertNull(logs.query(1L, 2, "missing"));
        } finally {
            // Restores the earlier value, or removes the property if there was none.
            if (home == null) {
                System.clearProperty("logs.home");
            } else {
                System.setProperty("logs.home", home);
            }
        }
    }
}
