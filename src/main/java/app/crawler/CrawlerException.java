/*
 * Unchecked exception for crawler errors, optionally carrying a message.
 */
package app.crawler;

public class CrawlerException extends RuntimeException
{
	private static final long serialVersionUID = -7288819855864183578L;

	public CrawlerException()
	{
	}

	public CrawlerException(final String msg)
	{
		super(msg);
	}
}
