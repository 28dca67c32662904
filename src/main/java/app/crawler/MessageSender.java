package app.crawler;

/**
 * Sends deploy messages to a waiting client: they go to the log list under its key (see
 * ListCache), where the client takes them.
 */
public class MessageSender {

    private final ServiceContext context;

    public MessageSender(ServiceContext context) {
        this.context = context;
    }

    public void sendMessage(String key, String message) {
        CrawlLogEntry entry = new CrawlLogEntry();
        entry.setLogs(message);
        entry.setTimestamp(System.currentTimeMillis());
        context.getCacheManager().getListCache().addToList(key, entry);
    }
}
