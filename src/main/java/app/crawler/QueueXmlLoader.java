package app.crawler;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads WEB-INF/queue.xml: one queue worker per &lt;queue&gt; entry, with its &lt;name&gt; (the
 * queue key) and &lt;rate&gt; ("5/s", "10/m", "1/h": how often a batch is taken).
 */
public class QueueXmlLoader {

    public QueueXmlLoader(ServiceContext context, InputStream queueXml) {
        if (queueXml == null) {
            Log2.warn("/WEB-INF/queue.xml not found.");
            return;
        }
        try (InputStream in = queueXml) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList queues = document.getElementsByTagName("queue");
            for (int i = 0; i < queues.getLength(); i++) {
                Element queue = (Element) queues.item(i);
                String name = text(queue, "name");
                ScheduledTask task = new ScheduledTask(name, delayOf(text(queue, "rate")));
                context.getTaskStore().getTasks().put(task.getKey(), task);
            }
        } catch (Exception e) {
            ErrorLogger.logError("Read /WEB-INF/queue.xml failure.", e);
        }
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** Milliseconds between batches for a rate such as "5/s"; null without a rate. */
    static Long delayOf(String rate) {
        if (rate == null) {
            return null;
        }
        String[] parts = rate.split("/");
        long unit = "h".equals(parts[1]) ? 3600000L : "m".equals(parts[1]) ? 60000L : 1000L;
        return Math.max(1L, unit / Long.parseLong(parts[0]));
    }
}
