package app.crawler;

/**
 * The compareDate(a,b) function of the function chain: a record whose first date is not before
 * the second loses its value.
 */
@SuppressWarnings("rawtypes")
public interface DateCompareRule extends NodeHandler {
}
