/*
 * Runs the demonstration main methods of several crawler classes and compares what each prints
 * with the expected text. output swaps System.out for a UTF-8 stream over a byte buffer, puts the
 * original back in finally even when a main throws, and turns "\r\n" into "\n" so the expected
 * strings need only "\n".
 */
package app.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The demonstration mains run and print what their comments say.
 */
public class DemoMainsTest {

    interface Main {
        void run() throws Exception;
    }

    private static String output(Main main) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(original);
        }
        return bytes.toString("UTF-8").replace("\r\n", "\n");
    }

    @Test
    public void mains() throws Exception {
        String[] none = new String[0];
        assertEquals("1\n1\n", output(() -> ThisPlaceholderProcessor.main(none)));
        assertEquals("test\ntest\n", output(() -> RegexExtractProcessor.main(none)));
        assertEquals("?cat=737,794,798&page=2\n", output(() -> RegexItemProcessor.runExample(none)));
        // the placeholder has spaces around it, so it is printed as it is, trimmed
        assertEquals("${SYSTEM-TIME(yyyy-MM-dd HH:mm:ss  )}\n", output(() -> NestedPageCrawler.main(none)));
        // day is read before the main runs, so the printed time may fall in the next day; only the
        // year prefix is compared with it.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String time = output(() -> TemplateResolver.demoSystemTime(none));
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\n") && time.startsWith(day.substring(0, 4)));
        // This main prints nothing at all.
        assertEquals("", output(() -> DateCompareChecker.main(none)));
    }
}
