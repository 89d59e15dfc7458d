package att.grappa;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. Passes a graph through a
 * Graphviz layout program.
 */
public class GrappaSupport {
  private static final String[] LAYOUT = {"bb", "pos", "width", "height", "lp", "lwidth", "lheight"};

  /**
   * Writes the graph to the input of a layout program that the caller has started (such as dot),
   * reads the laid-out DOT it prints and copies the layout onto the graph's own elements, matched
   * by name: an edge by its tail, its head and its order among the edges between the two.
   *
   * @return whether the layout was read
   */
  public static boolean filterGraph(Graph graph, Process process) {
    try {
      PrintWriter out = new PrintWriter(
        new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
      graph.printSubgraph(out);
      out.close();
      Parser parser = new Parser(process.getInputStream());
      parser.parse();
      Graph laid = parser.getGraph();
      copyLayout(laid, graph);
      for (Subgraph sg : laid.subgraphsByName.values()) {
        copyLayout(sg, graph.findSubgraphByName(sg.getName()));
      }
      for (Enumeration en = laid.nodeElements(); en.hasMoreElements();) {
        Node n = (Node) en.nextElement();
        copyLayout(n, graph.findNodeByName(n.getName()));
      }
      Map<String, List<Edge>> edges = new HashMap<String, List<Edge>>();
      for (Enumeration en = graph.edgeElements(); en.hasMoreElements();) {
        Edge e = (Edge) en.nextElement();
        edges.computeIfAbsent(key(e), k -> new ArrayList<Edge>()).add(e);
      }
      for (Enumeration en = laid.edgeElements(); en.hasMoreElements();) {
        Edge e = (Edge) en.nextElement();
        List<Edge> same = edges.get(key(e));
        if (same != null && !same.isEmpty()) copyLayout(e, same.remove(0));
      }
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  private static String key(Edge e) {
    return e.getTail().getName() + "\n" + e.getHead().getName();
  }

  private static void copyLayout(Element from, Element to) {
    if (to == null) return;
    for (String attr : LAYOUT) {
      Object value = from.getAttributeValue(attr);
      if (value != null) to.setAttribute(attr, value);
    }
  }
}
