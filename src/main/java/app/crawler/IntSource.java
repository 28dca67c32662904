package app.crawler;

/**
 * Two counts read on demand: how many items there are, and how many there could be at most.
 */
public interface IntSource {

    int getItemCount();

    int getMaxItems();
}
