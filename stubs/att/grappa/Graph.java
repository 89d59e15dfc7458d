package att.grappa;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A directed graph: the root
 * subgraph, with its name indexes, the defaults of each kind of element and the panels showing it.
 */
public class Graph extends Subgraph {
  final Map<String, Node> nodesByName = new ConcurrentHashMap<String, Node>();
  final Map<String, Subgraph> subgraphsByName = new ConcurrentHashMap<String, Subgraph>();
  private final Map<String, Map<String, Object>> defaults =
    new ConcurrentHashMap<String, Map<String, Object>>();
  final List<GrappaPanel> panels = new CopyOnWriteArrayList<GrappaPanel>();

  public Graph(String name) {
    super(name);
  }

  public Graph getGraph() {
    return this;
  }

  Map<String, Object> defaults(String kind) {
    return defaults.computeIfAbsent(kind, k -> new ConcurrentSkipListMap<String, Object>());
  }

  public Node findNodeByName(String name) {
    return nodesByName.get(name);
  }

  public Subgraph findSubgraphByName(String name) {
    return subgraphsByName.get(name);
  }

  /**
   * Adds a node to the root subgraph, unless the graph already holds it.
   */
  public void addNode(Node n) {
    if (nodesByName.get(n.getName()) == n) return;
    nodes.add(n);
    nodesByName.put(n.getName(), n);
  }

  /**
   * Adds an edge to the root subgraph, unless the graph already holds it.
   */
  public void addEdge(Edge e) {
    for (Enumeration en = edgeElements(); en.hasMoreElements();) {
      if (en.nextElement() == e) return;
    }
    edges.add(e);
  }

  /**
   * The panels draw the attributes as they are whenever they paint, so there is no drawing state
   * to bring up to date here.
   */
  public void resync() {
  }

  /**
   * Repaints every GrappaPanel that shows this graph.
   */
  public void repaint() {
    for (GrappaPanel panel : panels) panel.repaint();
  }

  /**
   * Writes the graph as DOT text with every attribute.
   */
  public void printSubgraph(PrintWriter out) {
    out.println("digraph " + quote(getName()) + " {");
    for (String kind : new String[] {"graph", "node", "edge"}) {
      if (defaults(kind).isEmpty()) continue;
      out.print(kind);
      printAttributes(out, defaults(kind));
      out.println(";");
    }
    printBody(out);
    for (Enumeration en = edgeElements(); en.hasMoreElements();) {
      Edge e = (Edge) en.nextElement();
      out.print(quote(e.getTail().getName()) + " -> " + quote(e.getHead().getName()));
      printAttributes(out, e.attributes);
      out.println(";");
    }
    out.println("}");
    out.flush();
  }
}
