/*
 * Keeps a list of scheduled events and a map from handler name to listener, and on each
 * runSchedules pass hands every due event to the listener registered under its handler name.
 * Subclasses supply the time zone used for matching, the setup done in init, and a hook run after
 * each pass.
 */
package app.crawler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public abstract class AbstractScheduler implements Scheduler {
	protected Map<String, RetryListener> handlers = new HashMap<String, RetryListener>();
	private List<?> schedules = new ArrayList<Object>();

	@Override
	public List<?> getSchedules() {
		return schedules;
	}
	
	@Override
	public void setSchedules(List<?> schedules) {
		// Stores the given list itself, so the caller and getSchedules share one list.
		this.schedules = schedules;
	}
	
	@Override
	public void registerHandlerByEnum(Enum<?> handlerType, RetryListener listener) {
		// Uses the constant's name as the key, so enum and string registration share one map.
		registerHandler(handlerType.name(), listener);
	}
	
	@Override
	public void registerHandler(String handlerName, RetryListener listener) {
		// A second registration under the same name replaces the first listener.
		this.handlers.put(handlerName, listener);
	}
	
	@Override
	public RetryListener getHandler(String handlerName) {
		return this.handlers.get(handlerName);
	}
	
	@Override
	public void runSchedules() {
		final Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeZone(getTimeZone());

		Calendar c = Calendar.getInstance();
		// Copies the wall-clock fields seen in getTimeZone() into a default-zone calendar; with
		// the scheduler zone at UTC+8 and the default at UTC, 02:00 UTC becomes a Date that reads
		// 10:00.
		c.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE),
				nowCalendar.get(Calendar.HOUR_OF_DAY), nowCalendar.get(Calendar.MINUTE), nowCalendar.get(Calendar.SECOND));
		Date now = c.getTime();

		final long start_ts = nowCalendar.getTimeInMillis();

		// Every element must be an Event, or this cast fails while iterating.
		for (Event e : (List<Event>) this.schedules) {
			// The first pass for an event only stamps lastRun to the whole second and marks it
			// started; its handler can run only from the next call on.
			if (e.getLastRun() == null) {
				Calendar gc = new GregorianCalendar();
				// 不处理小于秒级别的时间
				gc.set(Calendar.MILLISECOND, 0);
				e.setLastRun(gc.getTime());
				e.setStarted(true);
				continue;
			}

			boolean due = new ScheduleMatcher().matches(e, getTimeZone(), now);
			if (due && e.getHandlerName() != null && this.handlers.containsKey(e.getHandlerName())) {
				RetryListener handler = this.handlers.get(e.getHandlerName());
				// A failing handler is logged and the loop goes on with the next event.
				try {
					handler.handle(e);
				} catch (Exception ex) {
					ErrorLogger.logError("Schedule[" + e.getHandlerName() + "] execute excepiton.", ex);
				}
			} else {
				// Reached for every event not run: not due, no handler name, or no registered
				// listener.
				Log2.debug("Invalid Schedule.");
			}
		}

		afterRun();
		long end_ts = System.currentTimeMillis();
		Log2.debug("执行时长：" + (end_ts - start_ts) + "ms.");
	}

	protected abstract TimeZone getTimeZone();
	
	/** Registers the handlers and loads the schedules (SiteConfigCache's constructor calls it). */
	protected abstract void init(ServiceContext context);
	
	protected abstract void afterRun();
}
