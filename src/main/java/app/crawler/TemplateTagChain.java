/*
 * Runs a crawl record through two handlers from a factory, one per call. Each processTag call
 * advances a single shared iterator and hands this chain to the handler so it can call back for
 * the next step. Because the iterator is instance state, an instance runs its handlers only once;
 * after both are used, further calls do nothing.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TemplateTagChain
 * 模板标签责任链
 * 
 */
public class TemplateTagChain implements NodeVisitor {

    // 处理器
    private List<NodeHandler<CrawlRecord>> handlers = new ArrayList<NodeHandler<CrawlRecord>>();
    
    // 迭代器
    private Iterator<NodeHandler<CrawlRecord>> iterator = null;

    public TemplateTagChain(ServiceContext service) {
        HandlerFactory factory = HandlerFactory.create(service);
        // 初始化处理程序
        handlers.add(factory.getFirstHandler());
        handlers.add(factory.getSecondHandler());
        iterator = handlers.iterator();
    }

    @Override
    public void visit(Object node, List processed, Map config) {
        // 处理标签
        this.processTag((CrawlRecord) node, processed, config);
    }
    
    /**
     * 处理标签
     * @param node 标签节点
     * @param processed 待处理队列
     * @param config 配置
     */
    public void processTag(CrawlRecord node, List<List<CrawlRecord>> processed, Map<String, String> config) {
        // Once both handlers have been taken, any later call returns without effect.
        if (iterator == null || !iterator.hasNext()) {
            return;
        }
        // 放入自身引用
        config.put("this", node.getValue());
        // Each call uses up one handler, so the order they were added sets the order they run.
        NodeHandler<CrawlRecord> handler = iterator.next();
        // 委托给下个处理程序
        handler.handle(node, processed, config, this);
    }
    
}
