package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexExtractProcessor extends CacheBase implements ContentHandler {

    public final void applyRegexExtract(CrawlRecord URL, List<CrawlRecord> dataList,
            List<List<CrawlRecord>> batchesList, Map<String, String> innerVars,
            ChainCallback<CrawlRecord> lastChain) {
        // A blank regex or an empty value passes the record on unchanged.
        if (URL.getRegex() == null || "".equals(URL.getRegex().trim())) {
            lastChain.next(URL, dataList, batchesList, innerVars);
            return;
        }
        if (URL.getValue() == null || "".equals(URL.getValue())) {
            lastChain.next(URL, dataList, batchesList, innerVars);
            return;
        }
        if (URL.getRegex() == null || "".equals(URL.getRegex())) {
            lastChain.next(URL, dataList, batchesList, innerVars);
            return;
        }
        // DOTALL lets "." match line breaks. The regex needs at least one capture group, or
        // group(1) throws IndexOutOfBoundsException.
        Pattern pattern = Pattern.compile(URL.getRegex(), Pattern.DOTALL);
        Matcher matcher = pattern.matcher(URL.getValue());
        String content = "";
        // Matches are joined with CRLF. For example, "id=(\\d+)" on "id=1 id=2" gives "1\r\n2". No
        // match sets the value to "". A group that did not take part appends "null".
        while (matcher.find()) {
            if (!"".equals(content)) {
                content = content + "\r\n";
            }
            content = content + matcher.group(1);
            // First-match-only mode stops after the first match.
            if (URL.isFirstMatchOnly()) {
                break;
            }
        }
        URL.setValue(content);
        lastChain.next(URL, dataList, batchesList, innerVars);
    }

    /**
     * Demonstration: prints "test" twice, because [^\r\n] excludes line breaks even under DOTALL.
     */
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
