package app.crawler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads the application's log files: the key names the file, e.g. "crawler" for
 * ${logs.home}/crawler.log (see log4j-config.xml).
 */
public class LogReader {

    private File file(String logKey) {
        return new File(System.getProperty("logs.home", "logs"), new File(logKey).getName() + ".log");
    }

    /** The last numLines lines of the log; null when there is no such log. */
    public String queryLog(int numLines, String logKey) {
        File log = file(logKey);
        if (!log.isFile()) {
            return null;
        }
        try {
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            return String.join("\n", lines.subList(Math.max(0, lines.size() - numLines), lines.size()));
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /** Up to numLines lines from the byte position startPointer on; null when there is no such log. */
    public String readLog(String logKey, int numLines, long startPointer) {
        File log = file(logKey);
        if (!log.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(log, "r")) {
            in.seek(startPointer);
            StringBuilder text = new StringBuilder();
            String line;
            for (int i = 0; i < numLines && (line = in.readLine()) != null; i++) {
                text.append(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).append('\n');
            }
            return text.toString();
        } catch (IOException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }

    /** The log's length in bytes, where reading of what comes next starts; 0 without the log. */
    public Long readLogPointer(String logKey) {
        return file(logKey).length();
    }
}
