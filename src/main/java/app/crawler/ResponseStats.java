/*
 * Provides the item count and maximum item count as an IntSource. Each call reads the context's
 * statistics again, so nothing is cached.
 */
package app.crawler;

public final class ResponseStats implements IntSource {

    private ServiceContext context;

    public ResponseStats(ServiceContext context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.context.getStatistics().getItemCount();
    }

    @Override
    public int getMaxItems() {
        return this.context.getStatistics().getMaxItems();
    }
}
