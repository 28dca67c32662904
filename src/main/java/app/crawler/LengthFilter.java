/*
 * Chain step that blanks a CrawlRecord's value when its length breaks a condition. ">5" keeps
 * values of at least 5 characters and "<5" keeps values of at most 5. handle is the untyped
 * ContentHandler entry; it casts the record and forwards to applyLengthFilter. The do/while(false)
 * block lets each failed check break out to the callback call. So a missing condition, an empty
 * value, or a limit that is non-positive or unparsable leaves the value unchanged.
 */
package app.crawler;

import com.evsaro.crawler.bean.CrawlRecord;

import java.util.List;
import java.util.Map;

public final class LengthFilter extends CacheBase implements ContentHandler {

    public final void applyLengthFilter(CrawlRecord crawlRecord,
                                             List<CrawlRecord> standardNames,
                                             List<List<CrawlRecord>> linkValues,
                                             Map<String, String> userAttributes,
                                             ChainCallback<CrawlRecord> callback) {
        do {
            // A usable condition needs an operator and at least one digit, so one character or
            // less after trimming is skipped.
            if (crawlRecord.getCondition() == null ||
                crawlRecord.getCondition().trim().length() <= 1) {
                break;
            }

            if (crawlRecord.getValue() == null ||
                "".equals(crawlRecord.getValue())) {
                break;
            }
            if (crawlRecord.getCondition() == null ||
                crawlRecord.getCondition().length() <= 1) {
                break;
            }
            
            // Parsing uses the untrimmed condition: " >5" passes the trim check, but substring(1)
            // gives ">5", which throws NumberFormatException and is skipped like any other
            // non-number.
            try {
                // the condition is ">n" or "<n"; the number follows the operator
                Integer maxLength =
                    Integer.valueOf(crawlRecord.getCondition().substring(1));
                // A negative limit parses, as "<-3" yields -3, but it is skipped here together
                // with zero.
                if(maxLength.intValue()<=0)break;
                
                if(crawlRecord.getCondition().startsWith(">")){
                    // Example: ">3" with "ab" has length 2 < 3, so the value becomes ""; "abc" is
                    // kept.
                    if(crawlRecord.getValue().length()<maxLength.intValue())
                        crawlRecord.setValue("");
                }else if(crawlRecord.getCondition().startsWith("<")){
                    // Example: "<3" with "abcd" has length 4 > 3, so it is emptied; a condition
                    // starting with any other character changes nothing.
                    if(crawlRecord.getValue().length()>maxLength.intValue())
                        crawlRecord.setValue("");
                }
            } catch (NumberFormatException e) {
                Log2.error(e.getMessage());
                break;
            }
            
        } while (false);
        // Every path reaches this call, so the chain continues whether or not the value was
        // blanked.
        callback.next(crawlRecord, standardNames, linkValues, userAttributes);
    }

    @Override
    public void handle(Object record,
                                       List standardNames,
                                       List linkValues,
                                       Map attributes,
                                       ChainCallback callback) {
        applyLengthFilter((CrawlRecord)record,standardNames,linkValues,attributes,callback);
    }

}
