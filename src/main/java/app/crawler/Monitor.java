package app.crawler;

/**
 * The monitor the start runs; nothing in the program reads from it, so its start is all it does.
 */
public class Monitor {

    public void init() {
        Log2.info("Monitor started.");
    }
}
