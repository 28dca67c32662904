/*
 * Chain handler that puts a record's current value into its value template at the "${this}"
 * placeholder. It then passes the record on through the callback.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

public final class ThisPlaceholderProcessor extends CacheBase implements ContentHandler {

    /**
     * Prints the text before and after "${this}" in "1${this}1", which is "1" and "1".
     */
    public static void main(String[] args) {
        String str = "1${this}1";
        int index = str.indexOf("${this}");
        String s1 = str.substring(0, index);
        String s2 = str.substring(index + "${this}".length());
        System.out.println(s1);
        System.out.println(s2);
    }

    public final void applyThisPlaceholder(CrawlRecord record,
            List<CrawlRecord> dataList, List<List<CrawlRecord>> batchesList,
            Map<String, String> innerVars, ChainCallback<CrawlRecord> callback) {
        // Only the first "${this}" is replaced: template "a${this}b${this}" with value "x" gives
        // "axb${this}". The value stays as it is when the trimmed template is exactly "${this}",
        // when the template has no placeholder, or when the value is null.
        if (record.getValueTemplate() != null
                && record.getValueTemplate().indexOf("${this}") != -1
                && !record.getValueTemplate().trim().equals("${this}")) {
            if (record.getValueTemplate() != null
                    && !record.getValueTemplate().trim().equals("${this}")) {
                int index = record.getValueTemplate().indexOf("${this}");
                if (index != -1) {
                    if (record.getValue() != null) {
                        String thisValue = record.getValue();
                        String s1 = record.getValueTemplate().substring(0, index);
                        String s2 = record.getValueTemplate().substring(
                                index + "${this}".length());
                        record.setValue(s1 + thisValue + s2);
                    }
                }
            }
        }
        callback.next(record, dataList, batchesList, innerVars);
    }

    @Override
    public void handle(Object obj, List dataList, List batchesList,
            Map innerVars, ChainCallback chain) {
        applyThisPlaceholder((CrawlRecord) obj, dataList, batchesList,
                innerVars, chain);
    }

}
