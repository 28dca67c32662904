package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * TemplateTagProcessor
 * 模板标签处理器
 * 
 */
public class TemplateTagProcessor implements ChainCallback {

    /**
     * Handlers are chosen by number from the record's args, so this order is part of that format:
     * reordering changes which handler each number selects.
     */
    private List<ContentHandler<CrawlRecord>> handlers = new ArrayList<ContentHandler<CrawlRecord>>();

    public TemplateTagProcessor(ServiceContext service) {
        QueueRegistry registry = service.getQueueRegistry();
        // 初始化处理程序（注意：顺序切勿变更）
        handlers.add(registry.getNestedPageHandler());
        handlers.add(registry.getRegexItemHandler());
        handlers.add(registry.getRegexExtractHandler());
        handlers.add(registry.getValueTemplateHandler());
        handlers.add(registry.getMustContainHandler());
        handlers.add(registry.getMustNotContainHandler());
        handlers.add(registry.getAbsoluteUrlHandler());
        handlers.add(registry.getLengthFilter());
        handlers.add(registry.getExcludeTextHandler()); 
        handlers.add(registry.getReplaceTextHandler());
        handlers.add(registry.getTagStripHandler());
        handlers.add(registry.getTrimHandler());
        handlers.add(registry.getDefaultValueHandler());
        handlers.add(registry.getTemplateHandler());
        handlers.add(registry.getHtmlEntityHandler());
        handlers.add(registry.getFunctionHandler());
    }
    
    /**
     * 回调方法
     * @param record 采集记录
     * @param processed 待处理列表
     * @param history 历史表数据
     * @param config 配置数据
     */
    @Override
    public void next(Object record, List processed, List history, Map config) {
        this.processTag((CrawlRecord) record, processed, history, config);
    }
 
    /**
     * 处理标签
     * @param record 采集报文
     * @param processed 待处理列表
     * @param history 历史表数据
     * @param config 配置数据
     */
    public void processTag(CrawlRecord record, List<CrawlRecord> processed, List<List<CrawlRecord>> history, Map<String, String> config) {
        // args[index] names the handler to run, e.g. "3" the value template one. Once index reaches
        // args.length the chain stops. A non-numeric arg throws NumberFormatException; a number
        // outside 0 to 15 throws IndexOutOfBoundsException.
        String[] args = record.getArgs();
        if (args.length <= record.getStep()) {
            return;
        }
        // 解析目标处理程序
        int pos = Integer.parseInt(args[record.getStep()]);
        // 自身引用
        config.put("this", record.getValue() == null ? "" : record.getValue());
        // The index advances before delegating, so the next processTag call on this record reads
        // the following argument.
        record.setStep(record.getStep() + 1);
        handlers.get(pos).handle(record, processed, history, config, this);
    }

}
