package app.crawler;

/**
 * The report service; its reports come with the statistics part.
 */
public class ReportService {

    public void init() {
        Log2.info("Report service started.");
    }
}
