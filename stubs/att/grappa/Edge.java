package att.grappa;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A directed edge from its
 * tail to its head.
 */
public class Edge extends Element {
  private final Node tail;
  private final Node head;

  public Edge(Subgraph subgraph, Node tail, Node head) {
    super(subgraph, tail.getName() + "->" + head.getName());
    this.tail = tail;
    this.head = head;
    subgraph.edges.add(this);
    tail.edges.add(this);
    if (head != tail) head.edges.add(this);
  }

  String kind() {
    return "edge";
  }

  public Node getTail() {
    return tail;
  }

  public Node getHead() {
    return head;
  }
}
