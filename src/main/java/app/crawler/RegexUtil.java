package app.crawler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the matches of a regex in a text through a callback.
 */
public final class RegexUtil {

    private RegexUtil() {
    }

    /** Gives the text that replaces a whole match; null keeps the match. */
    public interface ReplaceCallback {

        /**
         * @param match the whole match
         * @param group the chosen group of the match
         */
        String replace(String match, String group);
    }

    /** Gives the text that replaces a whole match; null keeps the match. */
    public interface MatchReplacer {

        String replaceMatch(String match, String group);
    }

    /** Each match of regex (DOTALL, ignoring case) becomes what the callback makes of it and its group. */
    public static String replaceGroup(String regex, String content, ReplaceCallback callback, int group) {
        return replaceMatches(regex, content, callback, group, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /** Each match of regex (DOTALL, ignoring case) becomes what the replacer makes of it and its group. */
    public static String replaceMatches(String regex, String content, MatchReplacer replacer, int group) {
        return replaceMatches(regex, content, replacer::replaceMatch, group, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    }

    /** Each match of regex (with the Pattern flags) becomes what the callback makes of it and its group. */
    public static String replaceMatches(String regex, String content, ReplaceCallback callback, int group, int flags) {
        if (content == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex, flags).matcher(content);
        StringBuilder result = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            String replacement = callback.replace(matcher.group(), matcher.group(group));
            result.append(content, last, matcher.start());
            result.append(replacement == null ? matcher.group() : replacement);
            last = matcher.end();
        }
        result.append(content.substring(last));
        return result.toString();
    }
}
