/*
 * Forwards each RemoteApi call to the remote proxy that the base class builds from the given
 * network proxy, the endpoint and the fixed API path, returning its result unchanged.
 */
package app.crawler;

import java.net.Proxy;

public class RemoteCacheClient extends AbstractRemoteClient<RemoteApi> implements RemoteApi {
	private static final String API_PATH = "_ah/remote/API202";

	public RemoteCacheClient(Proxy proxy, String endpoint) {
		super(proxy, endpoint, RemoteApi.class, RemoteCacheClient.API_PATH);
	}

	@Override
	public String getStatus() {
		return getRemoteApi().getStatus();
	}

	@Override
	public String getVersion() {
		return getRemoteApi().getVersion();
	}

	@Override
	public void reset() {
		getRemoteApi().reset();
	}

	@Override
	public int getCount() {
		return getRemoteApi().getCount();
	}

	@Override
	public int getTotal() {
		return getRemoteApi().getTotal();
	}
}
