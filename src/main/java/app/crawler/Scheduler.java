package app.crawler;

import java.util.List;

/**
 * Runs the scheduled handlers of the program: each schedule is an Event naming its handler and
 * its schedule text, and a handler is a RetryListener registered under a name.
 */
public interface Scheduler {

    /** Starts running the schedules periodically. */
    void start();

    /** The schedules (Events) the scheduler runs. */
    List<?> getSchedules();

    void setSchedules(List<?> schedules);

    /** Registers the listener under the constant's name. */
    void registerHandlerByEnum(Enum<?> handlerType, RetryListener listener);

    void registerHandler(String handlerName, RetryListener listener);

    RetryListener getHandler(String handlerName);

    /** Fires every schedule that is due now. */
    void runSchedules();
}
