package app.crawler;

import java.io.Serializable;

/**
 * Exposes log reading over JSON-RPC.
 */
public class DeployQueryService extends AbstractJsonRpcService implements Serializable {

	private static final long serialVersionUID = -4038275329651405411L;

	private ServiceContext factory;

	public DeployQueryService(ServiceContext factory) {
		this.factory = factory;
	}

	public String query(Long requestId, int numLines, String logKey) {
		// Each call looks up the log reader from the service context rather than holding one.
		LogServiceLocator logServiceLocator = factory.getLogService();
		LogReader reader = logServiceLocator.getLogReader();
		String result = reader.queryLog(numLines, logKey);

		return result;
	}

	public String readLogFile(Long requestId, String logKey, int numLines, long startPointer) {
		LogServiceLocator logServiceLocator = factory.getLogService();
		LogReader reader = logServiceLocator.getLogReader();
		String result = reader.readLog(logKey, numLines, startPointer);

		return result;
	}

	public Long readLogFilePointer(Long requestId, String logKey) {
		LogServiceLocator logServiceLocator = factory.getLogService();
		LogReader reader = logServiceLocator.getLogReader();
		Long result = reader.readLogPointer(logKey);

		return result;
	}

	@Override
	protected ServiceContext getServiceContext() {
		return factory;
	}
}
