/*
 * Turns DOT text into a Graph by recursive descent. next and peek share one token of lookahead,
 * together with its quoted flag, and statements reads one brace level per call. Nodes and
 * subgraphs are looked up by name, so a repeated name reuses the element made first.
 */
package att.grappa;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. Reads DOT text into a
 * Graph: attribute statements, subgraphs, nodes, edge chains and comments. Ports and HTML labels
 * are not read.
 */
public class Parser {
  private final InputStream in;
  private String text;
  private int pos;
  private String peeked;
  private boolean quoted;
  private boolean peekedQuoted;
  private Graph graph;

  public Parser(InputStream in) {
    this.in = in;
  }

  /**
   * Reads the whole stream; throws IOException when it is not a DOT graph.
   */
  public void parse() throws IOException {
    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    pos = 0;
    String t = next();
    // In DOT, strict forbids repeated edges and graph makes the edges undirected; here both are
    // read as a plain directed graph, and repeated edges are kept.
    if (t.equalsIgnoreCase("strict")) t = next();
    if (!t.equalsIgnoreCase("digraph") && !t.equalsIgnoreCase("graph")) {
      throw new IOException("not a DOT graph: " + t);
    }
    t = next();
    graph = new Graph(t.equals("{") ? "" : t);
    if (!t.equals("{")) expect("{");
    statements(graph);
  }

  public Graph getGraph() {
    return graph;
  }

  /**
   * Reads the statements of a graph or subgraph up to its closing brace.
   */
  private void statements(Subgraph sg) throws IOException {
    for (String t = next(); quoted || !t.equals("}"); t = next()) {
      String keyword = quoted ? "" : t.toLowerCase();
      if (keyword.equals(";") || keyword.equals(",")) continue;
      if (keyword.equals("graph")) {
        sg.attributes.putAll(attributes());
      } else if (keyword.equals("node") || keyword.equals("edge")) {
        graph.defaults(keyword).putAll(attributes());
      } else if (keyword.equals("subgraph") || keyword.equals("{")) {
        String name = keyword.equals("{") || peek().equals("{") ? "%" + pos : next();
        Subgraph child = graph.findSubgraphByName(name);
        if (child == null) child = new Subgraph(sg, name);
        if (!keyword.equals("{")) expect("{");
        statements(child);
      } else if (peek().equals("=")) {
        next();
        sg.setAttribute(t, next());
      } else {
        List<Node> chain = new ArrayList<Node>();
        chain.add(node(sg, t));
        while (peek().equals("->") || peek().equals("--")) {
          next();
          chain.add(node(sg, next()));
        }
        Map<String, String> attrs = attributes();
        if (chain.size() == 1) chain.get(0).attributes.putAll(attrs);
        for (int i = 0; i + 1 < chain.size(); i++) {
          new Edge(sg, chain.get(i), chain.get(i + 1)).attributes.putAll(attrs);
        }
      }
    }
  }

  private Node node(Subgraph sg, String name) {
    Node n = graph.findNodeByName(name);
    return n != null ? n : new Node(sg, name);
  }

  /**
   * Reads any attribute lists that follow: [a=1, b=2][c=3].
   */
  private Map<String, String> attributes() throws IOException {
    Map<String, String> attrs = new LinkedHashMap<String, String>();
    while (peek().equals("[")) {
      next();
      for (String t = next(); !t.equals("]"); t = next()) {
        if (t.equals(",") || t.equals(";")) continue;
        if (peek().equals("=")) {
          next();
          attrs.put(t, next());
        } else {
          attrs.put(t, "true");
        }
      }
    }
    return attrs;
  }

  private void expect(String token) throws IOException {
    String t = next();
    if (!t.equals(token)) throw new IOException("expected " + token + " but read " + t);
  }

  private String peek() throws IOException {
    if (peeked == null) {
      peeked = next();
      peekedQuoted = quoted;
    }
    return peeked;
  }

  /**
   * The next token: an identifier, a quoted string without its quotes, an edge operator or one
   * punctuation character. A quoted string joins lines ended by a backslash and unescapes \".
   */
  private String next() throws IOException {
    if (peeked != null) {
      String t = peeked;
      peeked = null;
      quoted = peekedQuoted;
      return t;
    }
    while (pos < text.length()) {
      if (Character.isWhitespace(text.charAt(pos))) pos++;
      else if (text.startsWith("//", pos)) pos = end(text.indexOf('\n', pos));
      else if (text.startsWith("/*", pos)) pos = end(text.indexOf("*/", pos)) + 2;
      else break;
    }
    if (pos >= text.length()) throw new EOFException("unexpected end of DOT text");
    char c = text.charAt(pos);
    quoted = c == '"';
    if (quoted) {
      StringBuilder sb = new StringBuilder();
      for (pos++; pos < text.length() && text.charAt(pos) != '"'; pos++) {
        if (text.charAt(pos) == '\\' && (text.startsWith("\"", pos + 1)
            || text.startsWith("\n", pos + 1))) {
          pos++;
          if (text.charAt(pos) == '\n') continue;
        } else if (text.startsWith("\\\r\n", pos)) {
          pos += 2;
          continue;
        }
        sb.append(text.charAt(pos));
      }
      if (pos++ >= text.length()) throw new EOFException("unterminated string in DOT text");
      return sb.toString();
    }
    if (text.startsWith("->", pos) || text.startsWith("--", pos)) {
      pos += 2;
      return text.substring(pos - 2, pos);
    }
    if ("{}[];,=".indexOf(c) >= 0) {
      pos++;
      return String.valueOf(c);
    }
    int start = pos;
    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos))
        || "_.".indexOf(text.charAt(pos)) >= 0 || text.charAt(pos) == '-'
        && !text.startsWith("->", pos) && !text.startsWith("--", pos))) {
      pos++;
    }
    if (pos == start) throw new IOException("unexpected character " + c + " in DOT text");
    return text.substring(start, pos);
  }

  private int end(int index) {
    return index < 0 ? text.length() : index;
  }
}
