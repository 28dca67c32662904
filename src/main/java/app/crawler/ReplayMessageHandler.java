/*
 * Queue task that decodes a message body back into a ReplayEvent and resubmits it to the task
 * queue.
 */
package app.crawler;

import java.util.Map;

/**
 * 反序列化消息体并提交到队列的处理器
 */
public class ReplayMessageHandler extends QueueTask {



	private static final long serialVersionUID = -5450787073734475368L;

	public ReplayMessageHandler(String xType, QueuePolicy lockType, byte[] bs) {
		super(xType, lockType, bs);
	}
	
	@Override
	protected void handleMessage(String ownerId, Map<String, String> forms,
			byte[] body, String xType) {
		
		ServiceContext context = AppContextHolder.getInstance().getServiceContext();
		
		// The context is registered with ProcessorRegistry before decoding and submission, so
		// later lookups through the registry on this path find it.
		ProcessorRegistry.getInstance().register(context);
		
		// The body must decode to a ReplayEvent; any other type fails here with a
		// ClassCastException.
		ReplayEvent request = (ReplayEvent)BitSetCodec.decode(body);
		
		context.getTaskQueue().submitEvent(request);
		
	}
}
