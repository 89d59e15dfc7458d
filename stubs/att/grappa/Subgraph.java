package att.grappa;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A subgraph holds nodes,
 * edges and further subgraphs; dot boxes one whose name starts with "cluster".
 */
public class Subgraph extends Element {
  final List<Node> nodes = new CopyOnWriteArrayList<Node>();
  final List<Edge> edges = new CopyOnWriteArrayList<Edge>();
  final List<Subgraph> subgraphs = new CopyOnWriteArrayList<Subgraph>();

  /** The root of a graph. */
  Subgraph(String name) {
    super(null, name);
  }

  public Subgraph(Subgraph parent, String name) {
    super(parent, name);
    parent.subgraphs.add(this);
    getGraph().subgraphsByName.put(name, this);
  }

  String kind() {
    return "graph";
  }

  /**
   * @return every node of this subgraph and of the subgraphs inside it
   */
  public Enumeration nodeElements() {
    List<Node> all = new ArrayList<Node>();
    collect(all, true);
    return Collections.enumeration(all);
  }

  /**
   * @return every edge of this subgraph and of the subgraphs inside it
   */
  public Enumeration edgeElements() {
    List<Edge> all = new ArrayList<Edge>();
    collect(all, false);
    return Collections.enumeration(all);
  }

  private void collect(List all, boolean nodeList) {
    all.addAll(nodeList ? nodes : edges);
    for (Subgraph sg : subgraphs) sg.collect(all, nodeList);
  }

  /**
   * Writes the attributes, the subgraphs and the nodes as DOT statements. Edges are written by the
   * graph after all nodes, so that an edge never makes a node a member of the wrong cluster.
   */
  void printBody(PrintWriter out) {
    if (!attributes.isEmpty()) {
      out.print("graph");
      printAttributes(out, attributes);
      out.println(";");
    }
    for (Subgraph sg : subgraphs) {
      out.println("subgraph " + quote(sg.getName()) + " {");
      sg.printBody(out);
      out.println("}");
    }
    for (Node n : nodes) {
      out.print(quote(n.getName()));
      printAttributes(out, n.attributes);
      out.println(";");
    }
  }
}
