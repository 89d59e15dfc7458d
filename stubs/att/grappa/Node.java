package att.grappa;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A named node; the name is
 * unique in its graph.
 */
public class Node extends Element {
  final List<Edge> edges = new CopyOnWriteArrayList<Edge>();

  public Node(Subgraph subgraph, String name) {
    super(subgraph, name);
    subgraph.nodes.add(this);
    getGraph().nodesByName.put(name, this);
  }

  String kind() {
    return "node";
  }

  /**
   * @return the edges into and out of this node
   */
  public Enumeration edgeElements() {
    return Collections.enumeration(edges);
  }
}
