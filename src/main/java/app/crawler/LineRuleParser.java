/*
 * Reads a rule list line by line and splits it into plain rules and exception rules, which are
 * marked with a leading '!'. Both collections are handed to the sink once the whole input has been
 * read.
 */
package app.crawler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

public class LineRuleParser
{
    private static final int MAX_LINE_LENGTH = 256;
    private final LineRuleSink sink;

    LineRuleParser(LineRuleSink sink)
    {
        this.sink = sink;
    }

    public void parse(Reader reader) throws IOException
    {
        Collection<String> rules = new ArrayList<String>();
        Collection<String> exceptions = new ArrayList<String>();
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder line = new StringBuilder(MAX_LINE_LENGTH);
        boolean more = true;
        while (more)
        {
            more = readLine(bufferedReader, line);
            String rule = line.toString();
            // Blank lines and lines starting with // are skipped; continue is safe here because
            // readLine has already updated more.
            if (rule.length() == 0 || rule.startsWith("//"))
            {
                continue;
            }

            if (rule.startsWith("."))
            {
                // Drop a leading dot
                rule = rule.substring(1);
            }

            // The '!' check runs after the dot is removed, so ".!x" becomes the exception rule
            // "x", while "!.x" keeps its dot as ".x".
            boolean isException = rule.startsWith("!");
            if (isException)
            {
                rule = rule.substring(1);
            }

            if (isException)
            {
                exceptions.add(rule);
            }
            else
            {
                rules.add(rule);
            }
        }

        sink.setRules(rules);
        sink.setExceptions(exceptions);
    }

    /**
     * Fills line with characters up to the next newline but stops keeping them at the first
     * whitespace, so "a b" yields "a". It returns false once the input ends, which ends the parse
     * loop after that last line is handled.
     */
    private boolean readLine(final Reader reader, StringBuilder line) throws IOException
    {
        line.setLength(0);
        int offset = 0;
        int ch;
        while ((ch = reader.read()) != -1)
        {
            if (ch == '\n')
            {
                break;
            }
            else if (Character.isWhitespace((char) ch))
            {
                offset = 1;
            }
            if (offset == 0)
            {
                line.append((char) ch);
            }
            // More than 256 kept characters aborts the whole parse with an IOException.
            if (line.length() > MAX_LINE_LENGTH)
            {
                throw new IOException("Line too long");
            }
        }
        return ch != -1;
    }
}
