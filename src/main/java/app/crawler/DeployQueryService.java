/*
 * Exposes JSON-RPC calls that read deploy logs by key, passing each call straight to the log
 * reader of the shared service context.
 */
package app.crawler;

import java.io.Serializable;

public class DeployQueryService extends AbstractJsonRpcService implements Serializable {

	private static final long serialVersionUID = -4038275329651405411L;

	private ServiceContext factory;

	public DeployQueryService(ServiceContext factory) {
		this.factory = factory;
	}

	public String query(Long requestId, int numLines, String logKey) {
		return factory.getLogService().getLogReader().queryLog(numLines, logKey);
	}

	/**
	 * startPointer is the position the reader starts from; readLogFilePointer returns a pointer
	 * for the same key.
	 */
	public String readLogFile(Long requestId, String logKey, int numLines, long startPointer) {
		return factory.getLogService().getLogReader().readLog(logKey, numLines, startPointer);
	}

	public Long readLogFilePointer(Long requestId, String logKey) {
		return factory.getLogService().getLogReader().readLogPointer(logKey);
	}

	/**
	 * Gives the base service the context passed to the constructor.
	 */
	@Override
	protected ServiceContext getServiceContext() {
		return factory;
	}
}
