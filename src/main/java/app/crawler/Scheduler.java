package app.crawler;

/**
 * Runs the scheduled handlers of the program.
 */
public interface Scheduler {

    void start();
}
