package app.crawler;

/**
 * The report service the start runs; nothing in the program asks it for a report, so its start
 * is all it does.
 */
public class ReportService {

    public void init() {
        Log2.info("Report service started.");
    }
}
