package app.crawler;

import org.jabsorb.JSONRPCBridge;

/**
 * Puts JSON-RPC objects on a bridge and takes them off.
 */
public interface JsonRpcRegistrar {

    void register(JSONRPCBridge bridge);

    void unregister(JSONRPCBridge bridge);
}
