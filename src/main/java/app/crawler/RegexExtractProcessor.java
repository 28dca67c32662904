/*
 * Runs as a handler in a record-processing chain. It replaces a record's value with the text
 * captured by the record's regex, then passes the record on through the callback. Records with a
 * blank regex or an empty value go on unchanged.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexExtractProcessor extends CacheBase implements ContentHandler {

    public final void applyRegexExtract(CrawlRecord record, List<CrawlRecord> dataList,
            List<List<CrawlRecord>> batchesList, Map<String, String> innerVars,
            ChainCallback<CrawlRecord> callback) {
        if (record.getRegex() == null || "".equals(record.getRegex().trim())) {
            callback.next(record, dataList, batchesList, innerVars);
            return;
        }
        if (record.getValue() == null || "".equals(record.getValue())) {
            callback.next(record, dataList, batchesList, innerVars);
            return;
        }
        if (record.getRegex() == null || "".equals(record.getRegex())) {
            callback.next(record, dataList, batchesList, innerVars);
            return;
        }
        // DOTALL lets '.' span line breaks. The regex needs at least one capturing group, because
        // group(1) is read for every match.
        Pattern pattern = Pattern.compile(record.getRegex(), Pattern.DOTALL);
        Matcher matcher = pattern.matcher(record.getValue());
        // Captures are joined with "\r\n". The regex "id=(\d+)" over "id=1 id=2" gives "1\r\n2",
        // or only "1" when first-match-only is set. No match leaves the value as "".
        String content = "";
        while (matcher.find()) {
            if (!"".equals(content)) {
                content = content + "\r\n";
            }
            content = content + matcher.group(1);
            if (record.isFirstMatchOnly()) {
                break;
            }
        }
        record.setValue(content);
        callback.next(record, dataList, batchesList, innerVars);
    }

    public static void main(String[] args) {
        Pattern pattern = Pattern.compile("([^\r\n]+)", Pattern.DOTALL);
        Matcher matcher = pattern.matcher("test\r\ntest");
        while (matcher.find()) {
            String s = matcher.group(1);
            System.out.println(s);
        }
    }

    @Override
    public void handle(Object obj, List dataList, List batchesList,
            Map innerVars, ChainCallback chain) {
        applyRegexExtract((CrawlRecord) obj, dataList, batchesList, innerVars, chain);
    }

}
