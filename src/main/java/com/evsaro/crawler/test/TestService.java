/*
 * Exercises the crawler's shared service context by hand. fetch asks the page fetcher for a cookie
 * map for one fixed request and prints it. statistic starts one daemon reader of the CRAWL_DATA
 * counter, ten threads that each add one to that counter, and a sleeping non-daemon thread. The
 * reader and writers run in no set order, so the printed count may be read before, between or
 * after the increments.
 */
package com.evsaro.crawler.test;

import java.util.Map;

import app.crawler.AppContextHolder;
import engine.BaseCrawlerTest;
import app.crawler.CopyableRecord;
import app.crawler.CounterKind;
import engine.PageFetcher;
import app.crawler.ProcessorRegistry;
import engine.ResponseParser;
import app.crawler.ServiceContext;

public class TestService extends BaseCrawlerTest {
	
	/**
	 * Looked up once from the holder singleton when the test object is built, and shared by test,
	 * fetch and statistic.
	 */
	protected ServiceContext context = AppContextHolder.getInstance().getServiceContext();
	
	public static void main(String[] args) {
	}
	
	public void test() {
		context.getCrawlUrlDao().hasUrls(null);
	}
	
	public void statistic() {
		ReadCountTask readCountTask = new ReadCountTask();
		Thread readThread = new Thread(readCountTask);
		// As a daemon, the reader alone does not keep the JVM running.
		readThread.setDaemon(true);
		readThread.start();
		CrawlTask crawlTask = new CrawlTask();
		for(int i=0; i<10 ; i++){
			// All ten threads run the same CrawlTask instance; it has no fields, so no state
			// passes through it.
			new Thread(crawlTask).start();
		}
		DelayTask task = new DelayTask();
		Thread thread = new Thread(task);
		thread.start();
	}

	public void fetch() {
		PageFetcher fetcher = context.getPageFetcher();
		CopyableRecord fetchRequest = new CopyableRecord();
		fetchRequest.setEncoding("UTF-8");
		fetchRequest.setOwnerPlaceholder("GET");
		// Address stays null; the target URL goes to fetchCookies as a separate argument.
		fetchRequest.setAddress(null);
		Map<String, String> cookies = fetcher.fetchCookies(fetchRequest, new ResponseParser(),
				"http://product.suning.com/SNSetCityIdCmd?newCityId=9017&newDistrictId=10110", null);
		// A null map and an empty map both skip printing.
		if (cookies != null && !cookies.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			// Cookies a=1 and b=2 give "a=1;b=2;", with a trailing semicolon
			// and order set by the map.
			for (String key : cookies.keySet()) {
				sb.append(key + "=" + cookies.get(key) + ";");
			}
			String cookiesString = sb.toString();
			System.out.println("cookie:" + cookiesString);
		}
	}
	
	static class CrawlTask implements Runnable{

		@Override
		public void run() {
			ServiceContext context = AppContextHolder.getInstance().getServiceContext();
			ProcessorRegistry processorRegistry = ProcessorRegistry.getInstance();
			// The context is registered before the counter is used and the registry is shut down
			// afterwards.
			processorRegistry.register(context);
			context.getCounter().increment(1, CounterKind.CRAWL_DATA.name(), "1");
			processorRegistry.shutdown();
		}
		
	}
	
	static class ReadCountTask implements Runnable{

		@Override
		public void run() {
			ServiceContext context = AppContextHolder.getInstance().getServiceContext();
			ProcessorRegistry processorRegistry = ProcessorRegistry.getInstance();
			processorRegistry.register(context);
			// The count is an Integer; if getCount returns null, println prints "null".
			Integer count = context.getCounter().getCount(CounterKind.CRAWL_DATA.name(), "1");
			System.out.println(count);
			processorRegistry.shutdown();
			
		}
		
	}
	
	// Keeps a non-daemon thread alive for ten minutes.
	static class DelayTask implements Runnable{

		@Override
		public void run() {
			try {
				// 600 * 1000 = 600,000 ms fits in an int; on interruption the stack trace is
				// printed and the thread ends early.
				Thread.sleep(600 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
}
