package att.grappa;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A graph, subgraph, node
 * or edge with its attributes. Playback threads change attributes while the panel prints the
 * graph, so the attributes sit in a concurrent map.
 */
public abstract class Element {
  /** When set, getAttributePairs also lists the graph's defaults for this kind of element. */
  public boolean printAllAttributes = false;

  final String name;
  final Subgraph owner;
  final Map<String, Object> attributes = new ConcurrentSkipListMap<String, Object>();

  Element(Subgraph owner, String name) {
    this.owner = owner;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Graph getGraph() {
    return owner.getGraph();
  }

  /**
   * The DOT keyword of this kind of element: graph, node or edge.
   */
  abstract String kind();

  /**
   * Sets or, for a null value, removes an attribute.
   *
   * @return the value it replaces, or null
   */
  public Object setAttribute(String attr, Object value) {
    return value == null ? attributes.remove(attr) : attributes.put(attr, value);
  }

  public Object setAttribute(Attribute attr) {
    return setAttribute(attr.getName(), attr.getValue());
  }

  Object getAttributeValue(String attr) {
    return attributes.get(attr);
  }

  /**
   * Sets the default of an attribute for every element of this kind in the graph.
   */
  public void setDefaultAttribute(String attr, Object value) {
    getGraph().defaults(kind()).put(attr, value);
  }

  /**
   * @return an Enumeration of "name=value" strings
   */
  public Enumeration getAttributePairs() {
    Map<String, Object> all = new TreeMap<String, Object>();
    if (printAllAttributes) all.putAll(getGraph().defaults(kind()));
    all.putAll(attributes);
    List<String> pairs = new ArrayList<String>();
    for (Map.Entry<String, Object> e : all.entrySet()) pairs.add(e.getKey() + "=" + e.getValue());
    return Collections.enumeration(pairs);
  }

  static String quote(Object text) {
    return "\"" + text.toString().replace("\"", "\\\"") + "\"";
  }

  /**
   * Writes " [a="1", b="2"]" for the attributes, or nothing when there are none.
   */
  static void printAttributes(PrintWriter out, Map<String, Object> attrs) {
    String sep = " [";
    for (Map.Entry<String, Object> e : attrs.entrySet()) {
      out.print(sep + quote(e.getKey()) + "=" + quote(e.getValue()));
      sep = ", ";
    }
    if (!attrs.isEmpty()) out.print("]");
  }

  public String toString() {
    return name;
  }
}
