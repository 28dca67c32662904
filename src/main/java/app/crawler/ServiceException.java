/*
 * Checked exception for service failures, offering the three usual constructors: none, a message,
 * or a message with a cause.
 */
package app.crawler;

/**
 * 服务操作异常
 * 
 */
public class ServiceException extends Exception {
	
	private static final long serialVersionUID = -6695462944287282185L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
