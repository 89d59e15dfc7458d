package att.grappa;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. Shows a graph as its
 * attributes are now. Graphviz draws it: dot until the graph has been laid out, then neato -n2,
 * which keeps the positions of the layout, with fixedsize=shape, which keeps each node's shape at
 * its laid-out width and height. The panel draws again only when the printed graph has changed.
 */
public class GrappaPanel extends JPanel {
  /** Points that Graphviz leaves around a drawing; at 72 dpi a point is a pixel. */
  private static final double PAD = 4;

  private final Subgraph subgraph;
  private final List<GrappaListener> listeners = new CopyOnWriteArrayList<GrappaListener>();
  private double scale = 1;
  private boolean scaleToFit = true;
  private String drawnText;
  private BufferedImage image;
  private Graph drawn;

  public GrappaPanel(Subgraph subgraph) {
    this.subgraph = subgraph;
    subgraph.getGraph().panels.add(this);
    setBackground(Color.white);
  }

  /**
   * With false the graph is shown at its own size, times the scale factor; with true it is
   * scaled to fit the panel.
   */
  public void setScaleToFit(boolean fit) {
    scaleToFit = fit;
    revalidate();
    repaint();
  }

  public void multiplyScaleFactor(double factor) {
    scale *= factor;
    revalidate();
    repaint();
  }

  public void addGrappaListener(GrappaListener listener) {
    listeners.add(listener);
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  /**
   * Clearing the tooltip text unregisters the panel from the tooltip manager; the listeners' tips
   * go on all the same.
   */
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    if (!listeners.isEmpty()) ToolTipManager.sharedInstance().registerComponent(this);
  }

  public Dimension getPreferredSize() {
    draw();
    if (image == null || scaleToFit) return super.getPreferredSize();
    return new Dimension((int) Math.ceil(image.getWidth() * scale),
                         (int) Math.ceil(image.getHeight() * scale));
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    draw();
    if (image == null) return;
    Graphics2D g2 = (Graphics2D) g.create();
    g2.scale(factor(), factor());
    g2.drawImage(image, 0, 0, null);
    g2.dispose();
  }

  private double factor() {
    if (!scaleToFit || image == null) return scale;
    return Math.min(getWidth() / (double) image.getWidth(), getHeight() / (double) image.getHeight());
  }

  /**
   * Asks the listeners for the tip of the drawn node or edge under the mouse.
   */
  public String getToolTipText(MouseEvent event) {
    draw();
    Element elem = elementAt(event.getX() / factor(), event.getY() / factor());
    if (elem == null) return null;
    for (GrappaListener listener : listeners) {
      String tip = listener.grappaTip(elem);
      if (tip != null) return tip;
    }
    return null;
  }

  /**
   * Draws the graph again when its DOT text has changed. Graphviz writes the picture and, beside
   * it, the positions it drew, which the tooltips look up. Graphviz has no font style attribute,
   * so fontstyle=bold is drawn as a bold font.
   */
  private synchronized void draw() {
    Graph graph = subgraph.getGraph();
    StringWriter text = new StringWriter();
    graph.printSubgraph(new PrintWriter(text));
    String dot = text.toString().replace("\"fontstyle\"=\"bold\"", "\"fontname\"=\"Times-Bold\"");
    if (dot.equals(drawnText)) return;
    drawnText = dot;
    File dir = null;
    try {
      dir = Files.createTempDirectory("grappa").toFile();
      File file = new File(dir, "graph.gv");
      Files.write(file.toPath(), dot.getBytes(StandardCharsets.UTF_8));
      List<String> command = new ArrayList<String>(graph.getAttributeValue("bb") == null
        ? Arrays.asList("dot") : Arrays.asList("neato", "-n2", "-Nfixedsize=shape"));
      command.addAll(Arrays.asList("-Gdpi=72", "-Tpng", "-Tdot", "-O", file.getPath()));
      Process process = new ProcessBuilder(command).inheritIO().start();
      if (process.waitFor() != 0) throw new IOException("Graphviz failed: " + command);
      BufferedImage newImage = ImageIO.read(new File(dir, "graph.gv.png"));
      try (InputStream in = new FileInputStream(new File(dir, "graph.gv.dot"))) {
        Parser parser = new Parser(in);
        parser.parse();
        drawn = parser.getGraph();
      }
      boolean resized = image == null || newImage.getWidth() != image.getWidth()
        || newImage.getHeight() != image.getHeight();
      image = newImage;
      if (resized) revalidate();
    } catch (IOException | InterruptedException e) {
      e.printStackTrace();
    } finally {
      if (dir != null) {
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
      }
    }
  }

  /**
   * The shown node or edge at a point of the picture, or null. Graphviz's y axis points up.
   */
  private Element elementAt(double x, double y) {
    Graph graph = subgraph.getGraph();
    String[] bb = String.valueOf(drawn == null ? null : drawn.getAttributeValue("bb")).split(",");
    if (bb.length < 4) return null;
    double px = x - PAD + Double.parseDouble(bb[0]);
    double py = Double.parseDouble(bb[3]) + PAD - y;
    for (Enumeration en = drawn.nodeElements(); en.hasMoreElements();) {
      Node n = (Node) en.nextElement();
      double[] p = point(n.getAttributeValue("pos"));
      if (hidden(n) || p == null) continue;
      double w = 36 * Double.parseDouble(String.valueOf(n.getAttributeValue("width")));
      double h = 36 * Double.parseDouble(String.valueOf(n.getAttributeValue("height")));
      if (Math.abs(px - p[0]) <= w && Math.abs(py - p[1]) <= h) return graph.findNodeByName(n.getName());
    }
    for (Enumeration en = drawn.edgeElements(); en.hasMoreElements();) {
      Edge e = (Edge) en.nextElement();
      if (hidden(e)) continue;
      double[] last = null;
      // The spline's control points; "e," and "s," mark the arrow ends, which are left out.
      for (String token : String.valueOf(e.getAttributeValue("pos")).split(" ")) {
        double[] p = token.matches("[es],.*") ? null : point(token);
        if (p == null) continue;
        if (last != null && Line2D.ptSegDist(last[0], last[1], p[0], p[1], px, py) <= 3) {
          return edgeBetween(graph.findNodeByName(e.getTail().getName()), e.getHead().getName());
        }
        last = p;
      }
    }
    return null;
  }

  private static boolean hidden(Element e) {
    return String.valueOf(e.getAttributeValue("style")).contains("invis");
  }

  private static double[] point(Object pos) {
    String[] xy = String.valueOf(pos).replace("!", "").split(",");
    if (xy.length != 2) return null;
    return new double[] {Double.parseDouble(xy[0]), Double.parseDouble(xy[1])};
  }

  private static Edge edgeBetween(Node tail, String headName) {
    for (Edge e : tail.edges) {
      if (e.getTail() == tail && e.getHead().getName().equals(headName)) return e;
    }
    return null;
  }
}
