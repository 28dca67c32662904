package app.crawler;

/**
 * The handler a queued job names; DEFAULT is the job of its type.
 */
public enum HandlerType {
    DEFAULT
}
