/*
 * Callback that receives a node together with a path of node lists and a map of string parameters.
 */
package app.crawler;

import java.util.List;
import java.util.Map;

public interface NodeVisitor<T> {
    void visit(T node, List<List<T>> path, Map<String, String> paramMap);
}
