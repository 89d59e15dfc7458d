/*
 * Replays a fixed sequence of trust-negotiation graph changes in a Swing window that has one or
 * two side-by-side panels, each holding its own Grappa graph. Construction loads properties,
 * builds the panels and assembles a list of Update objects. Each update's constructor creates its
 * node or edge up front as an invisible element, so every graph already holds all its elements
 * when it is piped through the external dot program for layout. A PlayBackManager steps through
 * the updates by index and reports the index to a progress bar. It takes its commands from the
 * control panel's buttons, loop checkbox and delay spinner. Executing an update restyles one
 * element from layered properties or sets a side's message text, and clearing hides every element
 * so a new pass starts from blank graphs.
 */
package com.rentator.atn.vis;

import att.grappa.Attribute;
import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaConstants;
import att.grappa.GrappaPanel;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Parser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ATNVisualizer extends JFrame implements ATNVisualizerConstants, GrappaConstants {

  /**
   * Loaded first, by loadProperties. The window size, every styling lookup, the loop default and
   * the delay default read it, so it must exist before initATNVisualizer runs and before
   * PlayBackManager's field initialisers run.
   */
  private Properties _properties;

  /**
   * Slot 0 always holds a panel. Slot 1 stays null unless a second log argument was given, and
   * every loop over the sides checks for that null.
   */
  private SidePanel[] _sides;
  /**
   * Filled by parseUpdates in replay order. PlayBackManager copies it into an array when it is
   * built, so updates added after that point would not be played.
   */
  private Collection _updates;
  private ControlPanel _controls;
  private ProgressPanel _progressPanel;

  private PlayBackManager _playBackManager;
  
  /**
   * The order of calls matters. Properties come first because the window size and panels read
   * them. parseUpdates needs _sides from initATNVisualizer. PlayBackManager's initialisers copy
   * _updates and size the progress bar, so it must be built after both.
   */
  public ATNVisualizer(String log1, String log2) {

    loadProperties();

    initATNVisualizer(log1, log2);
    parseUpdates(log1, log2);

    // Events flow from the controls to the manager, and index changes flow from the manager to the
    // progress bar.
    _playBackManager = new PlayBackManager();
    _controls.addObserver(_playBackManager);
    _playBackManager.addObserver(_progressPanel);
    
    show();

  }

  private void initATNVisualizer(String log1, String log2) {

    // Closing the window ends the JVM, which also stops any running playback thread.
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          Window w = we.getWindow();
          w.setVisible(false);
          w.dispose();
          System.exit(0);
        }
      }
    );

    // The second slot is filled only when a second log path is given.
    _sides = new SidePanel[2];
    _sides[0] = new SidePanel(0);
    _sides[1] = null;

    JPanel main = new JPanel();
    main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));
    main.add(_sides[0]);
    
    // With two sides, a 10-pixel strut separates the first panel from the mirrored second one.
    if (log2 != null) {      
      _sides[1]= new SidePanel(1);
      main.add(Box.createHorizontalStrut(10));
  	  main.add(_sides[1]);
    }
    
    JPanel bottom = new JPanel();
    bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
    // The fields are assigned inside the add calls, and the constructor uses them afterwards when
    // it wires the observers.
    bottom.add(_controls = new ControlPanel());
    bottom.add(_progressPanel = new ProgressPanel());
    
    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

    contentPane.add(main);
    contentPane.add(bottom);

    // Missing keys fall back to the literal defaults. A non-numeric width or height value makes
    // parseInt throw NumberFormatException.
    setTitle(_properties.getProperty("atnvis.window.Title", "ATN Visualization"));
    setSize(
      Integer.parseInt(_properties.getProperty("atnvis.window.Width", "600")),
      Integer.parseInt(_properties.getProperty("atnvis.window.Height", "800"))
    );

    // The window is shown before parseUpdates builds and lays out the graphs, so the empty panels
    // appear first.
    show();

  }

  /**
   * Each update constructor changes the graph: NodeUpdate adds an invisible node for a new name,
   * and EdgeUpdate adds an invisible edge between two already-named nodes. An EdgeUpdate must
   * therefore follow the NodeUpdates for both of its endpoints on the same side. The list totals
   * 27 updates with one side and 54 with two.
   */
  private void parseUpdates(String log1, String log2) {

    _updates = new ArrayList();

    // Fixed demo sequence; the log file arguments are not read.

    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedSup.discount <- Alice", "StandardTarget", "False", "Opponent"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "False", "Verifier"));
    // The four-argument form sets the edge type, which picks the atnvis.edge.Implication. property
    // prefix when the update executes.
    _updates.add(new EdgeUpdate(_sides[0], "MedSup: MedSup.discount <- Alice", "MedSup: ReliefNet.provisioner <- Alice", "Implication"));
    // Later updates to a node reapply the property layers with a new processing state, so its look
    // can change from step to step, here from Opponent to Verifier.
    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedSup.discount <- Alice", "StandardTarget", "False", "Verifier"));

    // The second side's steps are placed between the first side's steps, and playback runs them
    // strictly in list order.
    if (_sides[1] != null) {

      // The message text stays in side 1's message panel until its matching MessageEndUpdate
      // clears it.
      _updates.add(new MessageBeginUpdate(_sides[1], "<Message>\n<NodeOp type=\"root\">\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedSup.discount</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n<ProcessingState>OpponentProcessed</ProcessingState>\n</NodeOp>\n<EdgeOp type=\"implication\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedSup.discount</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>ReliefNet.provisioner</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>Verifier Processed</ProcessingState>\n<Credential  definedRole=\"MedSup.discount\" subject=\"ReliefNet.provisioner\"/>\n</Evidence>\n</EdgeOp>\n<NodeOp>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedSup.discount</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n<ProcessingState>Verifier Processed</ProcessingState>\n</NodeOp>\n</Message>"));

      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedSup.discount <- Alice", "StandardTarget", "False", "Opponent"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "False", "Verifier"));
      _updates.add(new EdgeUpdate(_sides[1], "MedSup: MedSup.discount <- Alice", "MedSup: ReliefNet.provisioner <- Alice", "Implication"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedSup.discount <- Alice", "StandardTarget", "False", "Verifier"));

      _updates.add(new MessageEndUpdate(_sides[1]));

      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "False", "Verifier"));
      // The three-argument form leaves _type null, so the type layer looks up keys under the
      // prefix atnvis.edge.null.
      _updates.add(new EdgeUpdate(_sides[1], "MedSup: ReliefNet.provisioner <- Alice", "MedSup: MedixFund.purchasingA <- Alice"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "False", "Opponent"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "False", "Opponent"));
      _updates.add(new EdgeUpdate(_sides[1], "MedSup: MedixFund.purchasingA <- Alice", "Alice: MedixFund.cPartner <- MedSup"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "False", "Verifier"));
      _updates.add(new EdgeUpdate(_sides[1], "Alice: MedixFund.cPartner <- MedSup", "Alice: ReliefNet.member <- MedSup"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "False", "Verifier"));
      
    }

    _updates.add(new MessageBeginUpdate(_sides[0], "<Message>\n<EdgeOp type=\"implication\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>ReliefNet.provisioner</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedixFund.purchasingA</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>Verifier Processed</ProcessingState>\n<Evidence count=\"1\">\n<Credential  definedRole=\"ReliefNet.provisioner\" subject=\"MedixFund.purchasingA\"/>\n</Evidence>\n</EdgeOp>\n<NodeOp>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>ReliefNet.provisioner</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n<ProcessingState>OpponentProcessed</ProcessingState>\n</NodeOp>\n<EdgeOp type=\"control\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedixFund.purchasingA</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>MedixFund.cPartner</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>OpponentProcessed</ProcessingState>\n</EdgeOp>\n<EdgeOp type=\"implication\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>MedixFund.cPartner</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>ReliefNet.member</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>Verifier Processed</ProcessingState>\n<Evidence count=\"1\">\n<Credential  definedRole=\"MedixFund.cPartner\" subject=\"ReliefNet.member\"/>\n</Evidence>\n</EdgeOp>\n<NodeOp>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>MedixFund.cPartner</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n<ProcessingState>Verifier Processed</ProcessingState>\n</NodeOp>\n</Message>"));

    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "False", "Verifier"));
    _updates.add(new EdgeUpdate(_sides[0], "MedSup: ReliefNet.provisioner <- Alice", "MedSup: MedixFund.purchasingA <- Alice"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "False", "Opponent"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "False", "Opponent"));
    _updates.add(new EdgeUpdate(_sides[0], "MedSup: MedixFund.purchasingA <- Alice", "Alice: MedixFund.cPartner <- MedSup"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "False", "Verifier"));
    _updates.add(new EdgeUpdate(_sides[0], "Alice: MedixFund.cPartner <- MedSup", "Alice: ReliefNet.member <- MedSup"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "False", "Verifier"));

    _updates.add(new MessageEndUpdate(_sides[0]));

    // A satisfaction state of True selects the atnvis.node.satisfied.True. layer, which is applied
    // last and so overrides the earlier layers for any key it defines.
    _updates.add(new NodeUpdate(_sides[0], "Alice: MedSup <- MedSup", "StandardTarget", "True", "Fully"));
    _updates.add(new EdgeUpdate(_sides[0], "Alice: ReliefNet.member <- MedSup", "Alice: MedSup <- MedSup"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "True", "Verifier"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "True", "Fully"));
    _updates.add(new NodeUpdate(_sides[0], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "True", "Opponent"));

    if (_sides[1] != null) {

      _updates.add(new MessageBeginUpdate(_sides[1], "<Message>\n<EdgeOp type=\"implication\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>ReliefNet.member</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>MedSup</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>Fully Processed</ProcessingState>\n<Evidence count=\"1\">\n<Credential  definedRole=\"ReliefNet.member\" subject=\"MedSup\"/>\n</Evidence>\n</EdgeOp>\n<NodeOp>\n<TrustTarget>\n	<Verifier>Alice</Verifier>\n	<Target>ReliefNet.member</Target>\n	<Subject>MedSup</Subject>\n</TrustTarget>\n<ProcessingState>OpponentProcessed</ProcessingState>\n</NodeOp>\n</Message>"));

      _updates.add(new NodeUpdate(_sides[1], "Alice: MedSup <- MedSup", "StandardTarget", "True", "Fully"));
      _updates.add(new EdgeUpdate(_sides[1], "Alice: ReliefNet.member <- MedSup", "Alice: MedSup <- MedSup"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "True", "Verifier"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: MedixFund.cPartner <- MedSup", "StandardTarget", "True", "Fully"));
      _updates.add(new NodeUpdate(_sides[1], "Alice: ReliefNet.member <- MedSup", "StandardTarget", "True", "Opponent"));

      _updates.add(new MessageEndUpdate(_sides[1]));

      _updates.add(new NodeUpdate(_sides[1], "MedSup: Alice <- Alice", "StandardTarget", "True", "Fully"));
      _updates.add(new EdgeUpdate(_sides[1], "MedSup: MedixFund.purchasingA <- Alice", "MedSup: Alice <- Alice"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "True", "Verifier"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "True", "Fully"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedSup.discount <- Alice", "StandardTarget", "True", "Fully"));
      _updates.add(new NodeUpdate(_sides[1], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "True", "Opponent"));

    }

    _updates.add(new MessageBeginUpdate(_sides[0], "<Message>\n<EdgeOp type=\"implication\" newChild=\"true\">\n<Parent>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedixFund.purchasingA</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Parent>\n<Child>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>Alice</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n</Child>\n<ProcessingState>Fully Processed</ProcessingState>\n</EdgeOp>\n<NodeOp>\n<TrustTarget>\n	<Verifier>MedSup</Verifier>\n	<Target>MedixFund.purchasingA</Target>\n	<Subject>Alice</Subject>\n</TrustTarget>\n<ProcessingState>OpponentProcessed</ProcessingState>\n</NodeOp>\n</Message>"));

    _updates.add(new NodeUpdate(_sides[0], "MedSup: Alice <- Alice", "StandardTarget", "True", "Fully"));
    _updates.add(new EdgeUpdate(_sides[0], "MedSup: MedixFund.purchasingA <- Alice", "MedSup: Alice <- Alice"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "True", "Verifier"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: ReliefNet.provisioner <- Alice", "StandardTarget", "True", "Fully"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedSup.discount <- Alice", "StandardTarget", "True", "Fully"));
    _updates.add(new NodeUpdate(_sides[0], "MedSup: MedixFund.purchasingA <- Alice", "StandardTarget", "True", "Opponent"));

    _updates.add(new MessageEndUpdate(_sides[0]));

    // Layout runs only after every node and edge exists, so dot places every element once, and
    // playback then only changes styles, not positions.
    formatGraph(_sides[0].getGraph());
    if (_sides[1] != null) formatGraph(_sides[1].getGraph());
  }

  /**
   * Elements are made invisible rather than removed, so the layout from formatGraph is kept and
   * later updates can restyle the same elements. resync runs before repaint so the new attributes
   * show.
   */
  private void hideGraph(Graph g) {
    Enumeration nodes = g.nodeElements();
    Enumeration edges = g.edgeElements();
    while (nodes.hasMoreElements()) {
      Node n = (Node)nodes.nextElement();
      setInvis(n);
    }
    while (edges.hasMoreElements()) {
      Edge e = (Edge)edges.nextElement();
      setInvis(e);
    }
    g.resync();
    g.repaint();
  }
  
  /**
   * Starts dot as a child process, and GrappaSupport.filterGraph sends the graph through it to
   * receive layout attributes. If dot cannot be started or filtering fails, the stack trace is
   * printed and the graph stays without a layout. The process is destroyed in both cases.
   */
  private void formatGraph(Graph g) {
    Process formater = null;
    try {
      formater = Runtime.getRuntime().exec("dot");
      GrappaSupport.filterGraph(g, formater);
      g.repaint();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (formater != null) formater.destroy();
    }
  }
  
  /**
   * Walks NODE_ATTRS, NODE_ATTRS_PROP and NODE_ATTRS_INT in parallel by index. The key is prefix
   * plus the property suffix, and an absent key leaves that attribute unchanged, so several calls
   * can stack. A non-numeric value for an integer attribute throws NumberFormatException.
   */
  private void setNodeProps(Node n, String prefix) {
    for (int i = 0; i < NODE_ATTRS.length; ++i) {
      String strValue = _properties.getProperty(prefix + NODE_ATTRS_PROP[i]);
      if (strValue != null) {
        // Each key that is found is echoed to standard output together with its value.
        System.out.print(prefix + NODE_ATTRS_PROP[i]);
        System.out.println(":" + strValue);
        if (NODE_ATTRS_INT[i]) {
          n.setAttribute(new Attribute(1, NODE_ATTRS[i], new Integer(strValue)));
        } else {
          n.setAttribute(new Attribute(1, NODE_ATTRS[i], strValue));
        }
      }
    }
  }
  
  /**
   * Same scheme as setNodeProps, using the EDGE_ATTRS arrays and setting attributes by name and
   * value. Found keys are not echoed.
   */
  private void setEdgeProps(Edge e, String prefix) {
    for (int i = 0; i < EDGE_ATTRS.length; ++i) {
      String strValue = _properties.getProperty(prefix + EDGE_ATTRS_PROP[i]);
      if (strValue != null) {
        if (EDGE_ATTRS_INT[i]) {
          e.setAttribute(EDGE_ATTRS[i], new Integer(strValue));
        } else {
          e.setAttribute(EDGE_ATTRS[i], strValue);
        }
      }
    }
  }

  /**
   * The layers are applied in a fixed order, and each later layer overrides the earlier ones. For
   * example, ("StandardTarget", "True", "Fully") reads atnvis.node.Default., then
   * atnvis.node.StandardTarget., then atnvis.node.processed.Fully., then
   * atnvis.node.satisfied.True. Attributes that no layer defines keep their previous value,
   * including the invis style set at creation or by hideGraph.
   */
  private void setNodeProperties(Node n, String type, String satisfaction, String process) {
    setNodeProps(n, "atnvis.node.Default.");
    setNodeProps(n, "atnvis.node." + type + ".");
    setNodeProps(n, "atnvis.node.processed." + process + ".");
    setNodeProps(n, "atnvis.node.satisfied." + satisfaction + ".");
  }
  
  /**
   * The edge layers are Default, then the type, with the type layer overriding.
   */
  private void setEdgeProperties(Edge e, String type) {
    setEdgeProps(e, "atnvis.edge.Default.");
    setEdgeProps(e, "atnvis.edge." + type + ".");
  }

  /**
   * Filled, grey and normal weight. Only nodes also get a default of two peripheries.
   */
  private void setSolid(Element e) {
    e.setAttribute("fontstyle", "normal");
    e.setAttribute("style", "filled");
    e.setAttribute("color", ".5,.5,.5");
    if (e instanceof Node) {
      e.setDefaultAttribute("peripheries", new Integer(2));
    }
  }

  private void setBold(Element e) {
    e.setAttribute("fontstyle", "bold");
    e.setAttribute("style", "bold");
  }

  /**
   * Applied to every newly created element and, through hideGraph, to every element when the
   * graphs are cleared. It also resets the font style to normal.
   */
  private void setInvis(Element e) {
    e.setAttribute("fontstyle", "normal");
    e.setAttribute("style", "invis");
  }

  /**
   * The path comes from the system property atnvis.ConfigFile, otherwise atnvis.properties in the
   * working directory. If the file is missing, or loading fails and the error is printed, the coded
   * defaults apply to every key not loaded.
   */
  private void loadProperties() {

    String propsFileName = System.getProperty("atnvis.ConfigFile", "atnvis.properties"); 

    File file = new File(propsFileName);
    
    _properties = new Properties();
    
    if (file.exists()) {
      // try-with-resources closes the stream whether loading succeeds or fails.
      try (FileInputStream in = new FileInputStream(file)) {
        _properties.load(in);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * One side of the window: a list column, a thin vertical toggle strip and the graph in the top
   * row, then a thin horizontal toggle strip and the message panel below. Side 1 mirrors the top
   * row so both list columns sit at the outer edges.
   */
  private class SidePanel extends JPanel {
    
    GrappaPanel _grappaPanel;
    Graph _graph;
    JPanel _listPanel;
    MessagePanel _messagePanel;
    JPanel _graphPanel;
    JPanel _tallPanel;
    JPanel _thinPanel;
    JPanel _top;
    JPanel _complete;
    
    /**
     * Either 0 or 1. It picks the mirrored order and is part of the graph's name.
     */
    int _side;
    
    public Graph getGraph() {
      return _graph;
    }

    public SidePanel(int side) {

      _side = side;

      _tallPanel = new JPanel();
      _tallPanel.setLayout(new BoxLayout(_tallPanel, BoxLayout.Y_AXIS));
      
      // Toggles the list panel
      JButton tall = new JButton();
      // A 10-pixel-wide bar stretched tall, used as a handle. Each listener keeps its own removed
      // flag, and each click alternates between removing the list panel and putting it back.
      tall.setMaximumSize(new Dimension(10, 2000));
      tall.setPreferredSize(new Dimension(10, 2000));
      tall.setMinimumSize(new Dimension(10, 0));
      tall.addActionListener(new ActionListener() {
        boolean removed = false;
        public void actionPerformed(ActionEvent e) {
          // After removal _top has two children. Index 0 puts the list back before the strip on
          // side 0, and index 2 appends it after the graph and strip on side 1, restoring each
          // original layout.
          if (!removed) {
            _top.remove(_listPanel);
            removed = true;
          } else {
            if (_side == 0) {
              _top.add(_listPanel, 0);
            } else {
            _top.add(_listPanel, 2);
            }
            removed = false;
          }
          // validate is needed after changing children so the box layout recomputes sizes.
          SidePanel.this.validate();
          SidePanel.this.repaint();
        }
      });
      _tallPanel.add(tall);
      
      _thinPanel = new JPanel();
      _thinPanel.setLayout(new BoxLayout(_thinPanel, BoxLayout.X_AXIS));
      
      // Toggles the message panel
      JButton thin = new JButton();
      // A 10-pixel-tall horizontal bar that toggles the message panel. Index 2 of _complete, after
      // _top and _thinPanel, puts the panel back at the bottom.
      thin.setMaximumSize(new Dimension(2000, 10));
      thin.setPreferredSize(new Dimension(2000, 10));
      thin.setMinimumSize(new Dimension(0, 10));
      thin.addActionListener(new ActionListener() {
        boolean removed = false;
        public void actionPerformed(ActionEvent e) {
          if (!removed) {
            _complete.remove(_messagePanel);
            removed = true;
          } else {
            _complete.add(_messagePanel, 2);
            removed = false;
          }
          SidePanel.this.validate();
          SidePanel.this.repaint();
        }
      });
      _thinPanel.add(thin);
    
      _listPanel = new ListPanel();
    
      _messagePanel = new MessagePanel();
    
      _graphPanel = new JPanel(new BorderLayout());
      setPanelBorder(_graphPanel, "Trust Negotiation Graph");

      // The list column keeps a fixed 150-pixel width and the message panel a fixed 150-pixel
      // height, so the graph area takes the remaining space.
      _listPanel.setMaximumSize(new Dimension(150, 2000));
      _listPanel.setPreferredSize(new Dimension(150, 2000));
      _listPanel.setMinimumSize(new Dimension(150, 0));
      
      _messagePanel.setMaximumSize(new Dimension(2000, 150));
      _messagePanel.setPreferredSize(new Dimension(2000, 150));
      _messagePanel.setMinimumSize(new Dimension(0, 150));
      
      _top = new JPanel();
      _top.setLayout(new BoxLayout(_top, BoxLayout.X_AXIS));

      if (_side == 0) {
        _top.add(_listPanel);
        _top.add(_tallPanel);
        _top.add(_graphPanel);
      } else {
        _top.add(_graphPanel);
        _top.add(_tallPanel);
        _top.add(_listPanel); 
      }

      _complete = new JPanel();
      _complete.setLayout(new BoxLayout(_complete, BoxLayout.Y_AXIS));
      _complete.add(_top);
      _complete.add(_thinPanel);
      _complete.add(_messagePanel);

      // Each side gets its own graph, named with the side index.
      _graph = new Graph("Trust Negotiation Graph: " + _side);
      _grappaPanel = new GrappaPanel(_graph);
      // With scale-to-fit off, the graph is drawn at its laid-out size and the scroll pane scrolls
      // it.
      _grappaPanel.setScaleToFit(false);
      
      JScrollPane jsp = new JScrollPane();
      jsp.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
      jsp.getViewport().setBackground(Color.white);
      jsp.setViewportView(_grappaPanel);
      
      _graphPanel.add(jsp, BorderLayout.CENTER);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      add(_complete);
      
    }
    
    public void setMessage(String message) {
      _messagePanel.setMessage(message);
    }
    
  }

  /**
   * The buttons send their action command strings, the loop checkbox sends a Boolean and the delay
   * spinner sends the JSpinner itself, all through one observable. Observers tell the events apart
   * by argument type.
   */
  private class ControlPanel extends JPanel implements ActionListener {

    JButton play;
    JButton pause;
    JButton stepForward;
    JButton stepBack;
    JButton rewind;
    JButton fastForward;
    JButton stop;

    InternalObservable _observable = new InternalObservable();
    
    public ControlPanel() {

      // The absolute /resources/ paths are resolved from the classpath root.
      Class clazz = getClass();

      play =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/Play24.gif"),
            "play"
          )
        );
      play.setActionCommand("play"); 
      play.addActionListener(this); 
      play.setEnabled(true);

      pause =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/Pause24.gif"),
            "pause"
          )
        );
      pause.setActionCommand("pause");
      pause.addActionListener(this); 
      // Pause starts disabled because nothing is playing yet. actionPerformed keeps play and pause
      // mutually exclusive.
      pause.setEnabled(false);

      stepForward =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/StepForward24.gif"),
            "step forward"
          )
        );
      stepForward.setActionCommand("stepf");
      stepForward.addActionListener(this); 
      stepForward.setEnabled(true);

      stepBack =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/StepBack24.gif"),
            "step back"
          )
        );
      stepBack.setActionCommand("stepb");
      stepBack.addActionListener(this); 
      stepBack.setEnabled(true);

      rewind =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/Rewind24.gif"),
            "rewind"
          )
        );
      rewind.setActionCommand("rewind");
      rewind.addActionListener(this); 
      rewind.setEnabled(true);

      fastForward =
        new JButton(
          new ImageIcon(
            clazz.getResource("/resources/FastForward24.gif"),
            "fast forward"
          )
        );
      fastForward.setActionCommand("ff");
      fastForward.addActionListener(this); 
      fastForward.setEnabled(true);

      setStyle(play);
      setStyle(pause);
      setStyle(stepForward);
      setStyle(stepBack);
      setStyle(rewind);
      setStyle(fastForward);
      
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

      add(rewind);
      add(stepBack);
      add(play);
      add(pause);
      add(stepForward);
      add(fastForward);

      // The checkbox reads the same key and default as PlayBackManager's _loop, so the two agree
      // until the box is toggled.
      JCheckBox loop = new JCheckBox("loop", new Boolean(_properties.getProperty("atnvis.loop", "true")).booleanValue());
      loop.addItemListener(
          new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
              int	s = e.getStateChange();
              Boolean state = Boolean.TRUE;
              // DESELECTED maps to FALSE, and any other change, meaning SELECTED, maps to TRUE.
              if (s == ItemEvent.DESELECTED) {
            	  state = Boolean.FALSE;
              }
              _observable.notify(state);
            }
          }
      );
      
      add(Box.createHorizontalStrut(10));
      add(loop);
      
      // Starts at atnvis.defaultDelay (default 500) within 0 to 5000 in steps of 100.
      // SpinnerNumberModel throws IllegalArgumentException if the configured value lies outside
      // that range.
      JSpinner spinner = 
        new JSpinner(
          new SpinnerNumberModel(
            Integer.parseInt(_properties.getProperty("atnvis.defaultDelay", "500")),
            0, 5000,
            100
          )
        );
        
      JLabel spinnerLabel = new JLabel("delay (msec)");
        
      spinner.addChangeListener(
        new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            // Passes the spinner itself, and PlayBackManager reads the number from its model.
            _observable.notify(e.getSource());
          }
        }
      );

      add(spinner);
      add(Box.createHorizontalStrut(5));
      add(spinnerLabel);
      
      setPanelBorder(this, "Controls");
      
    }
    
    public void addObserver(Observer o) {
      _observable.addObserver(o);
    }
    
    private void setStyle(JButton b) {
      b.setMinimumSize(new Dimension(24, 24));
      b.setMaximumSize(new Dimension(24, 24));
      b.setPreferredSize(new Dimension(24, 24));
      b.setBorderPainted(false);
    }

    /**
     * Play disables every button except pause, and pause restores them. Other commands leave the
     * enabled states as they are. PlayBackManager.stepf also calls this with a synthetic pause
     * event when a non-looping pass ends, which both resets the buttons and notifies observers
     * again.
     */
    public void actionPerformed(ActionEvent e) {

      String cmd = e.getActionCommand();
      
      if (cmd.equals("play")) {
      	stepForward.setEnabled(false);
      	stepBack.setEnabled(false);
      	rewind.setEnabled(false);
      	fastForward.setEnabled(false);
      	play.setEnabled(false);
      	pause.setEnabled(true);
      } else if (cmd.equals("pause")) {
      	stepForward.setEnabled(true);
      	stepBack.setEnabled(true);
      	rewind.setEnabled(true);
      	fastForward.setEnabled(true);
      	play.setEnabled(true);
      	pause.setEnabled(false);
      }
      
      // Every command is forwarded, including step, rewind and fast-forward, which change no
      // button states.
      _observable.notify(e.getActionCommand());
      
    }

    /**
     * Observable.setChanged is protected and notifyObservers does nothing unless the changed flag
     * is set, so this subclass offers one call that does both.
     */
    private class InternalObservable extends Observable {
      public void notify(Object arg) {
        this.setChanged();
        this.notifyObservers(arg);
      }
    }

  }

  /**
   * Four empty titled lists for credentials and policies, stacked vertically in a fixed-width
   * column.
   */
  private class ListPanel extends JPanel implements Observer {

    public ListPanel() {

      JList     oCreds    = new JList();
      JScrollPane oCredsJSP = new JScrollPane(oCreds);
      setPanelBorder(oCredsJSP, "Opponent Creds.");

      JList     vCreds    = new JList();
      JScrollPane vCredsJSP = new JScrollPane(vCreds);
      setPanelBorder(vCredsJSP, "Verifier Creds.");

      JList     acPolicy  = new JList();
      JScrollPane acPolicyJSP = new JScrollPane(acPolicy);
      setPanelBorder(acPolicyJSP, "AC Policies");

      JList     ackPolicy = new JList();
      JScrollPane ackPolicyJSP = new JScrollPane(ackPolicy);
      setPanelBorder(ackPolicyJSP, "Ack Policies");

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      add(oCredsJSP);
      add(vCredsJSP);
      add(acPolicyJSP);
      add(ackPolicyJSP);

    }

    public void update(Observable o, Object arg) {

    }

  }

  /**
   * A scrollable text area that shows the current message of one side.
   */
  private class MessagePanel extends JPanel {
    
    JTextArea _message;
    
    public MessagePanel() {

      setLayout(new BorderLayout());
      
      _message = new JTextArea();
      JScrollPane jsp = new JScrollPane(_message);
      add(jsp, BorderLayout.CENTER);
      
      setPanelBorder(this, "Message");

    }
    
    public void setMessage(String message) {
      _message.setText(message);
    }
    
  }

  /**
   * The bar starts at a range of 0 to 1 until PlayBackManager calls setMax with the update count.
   * update expects an Integer, the index of the next update. For example, with 27 updates an index
   * of 9 shows about 33%.
   */
  private class ProgressPanel extends JPanel implements Observer {

    JProgressBar _progress;
    
    public ProgressPanel() {

      setLayout(new BorderLayout());

      _progress = new JProgressBar(0, 1);
      _progress.setValue(0);
      _progress.setStringPainted(true);
      
      add(_progress, BorderLayout.CENTER);

      setPanelBorder(this, "Negotiation Progress");

    }

    public void setMax(int n) {
      _progress.setMaximum(n);
    }
    
    public void update(Observable o, Object arg) {
      _progress.setValue(((Integer)arg).intValue());
    }

  }

  /**
   * An etched border with a right-justified title. The compound with a zero-width empty border
   * adds no spacing.
   */
  private void setPanelBorder(JComponent comp, String label) {
    Border    empty = BorderFactory.createEmptyBorder(0, 0, 0, 0);
    Border    etched = BorderFactory.createEtchedBorder();
    TitledBorder title = BorderFactory.createTitledBorder(etched, label);
    title.setTitleJustification(TitledBorder.RIGHT);
    Border    compound = BorderFactory.createCompoundBorder(title, empty);
    comp.setBorder(compound);
  }

  /**
   * Holds the replay position. _index is the next update to run, and _clear records whether the
   * graphs are blank. Its field initialisers read the outer instance's properties, updates and
   * progress panel, so it can only be built after parseUpdates has run. It observes the controls
   * and is observed by the progress panel.
   */
  private class PlayBackManager extends Observable implements Observer {
    
    private int _delay = Integer.parseInt(_properties.getProperty("atnvis.defaultDelay", "500"));
    private boolean _loop = (new Boolean(_properties.getProperty("atnvis.loop", "true"))).booleanValue();
    /**
     * A snapshot of _updates taken when the manager is built; its length is the progress maximum.
     */
    private Update [] _updateArray = (Update[])_updates.toArray(new Update[0]);
    private int _index = 0;
    private boolean _clear = true;
    /**
     * Written on the event thread and read by the player thread, hence volatile.
     */
    private volatile boolean _playing = false;
    private volatile Thread _player = null;
    
    public PlayBackManager() {
    	_progressPanel.setMax(_updateArray.length);
    }
    
    /**
     * Dispatches on the argument type. Each play starts a new thread and replaces _player, and a
     * thread that is still running sees the change and ends after its current sleep.
     */
    public void update(Observable o, Object arg) {
      if (arg instanceof String) {
        String cmd = (String)arg;
        if (cmd.equals("play")) {
        	_playing = true;
        	_player = new Thread(new PlayThread());
        	_player.start();
        } else if (cmd.equals("pause")) {
        	_playing = false;
        } else if (cmd.equals("stepf")) {
        	stepf();
        } else if (cmd.equals("stepb")) {
        	stepb();
        } else if (cmd.equals("ff")) {
        	ff();
        } else if (cmd.equals("rewind")) {
        	rewind();
        }
      } else if (arg instanceof JSpinner) {
        SpinnerNumberModel snm = (SpinnerNumberModel)(((JSpinner)arg).getModel());
        _delay = snm.getNumber().intValue();
      } else if (arg instanceof Boolean) {
    	  _loop = ((Boolean)arg).booleanValue();
      }
    }
    
    /**
     * Runs update _index and publishes the new index, wrapping to 0 after the last one. The step
     * after a wrap only clears the graphs and publishes 0, and the step after that runs update 0
     * again. For example, with 27 updates a looping pass takes 28 steps. At start-up _clear is
     * true, so the first step runs update 0 directly.
     */
    private synchronized void stepf() {
    	if (_index == 0 && !_clear) {
    		clearAll();
    		_clear = true;
    		this.setChanged();
    		this.notifyObservers(new Integer(_index));
    	} else {
    		_clear = false;
      	_updateArray[_index].execute();
      	++_index;
      	this.setChanged();
      	this.notifyObservers(new Integer(_index));
      	if (_index == _updateArray.length) {
      		_index = 0;
      		// With looping off, playback stops after the last update, and the controls go back to
      		// their paused state. With looping on, _playing stays true and the thread continues
      		// into the clear step and a new pass.
      		if (_playing && !_loop) {
      			_playing = false;
      			// The synthetic event re-enables the step buttons. The resulting pause
      			// notification sets _playing false again in this manager.
      			_controls.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "pause"));
      		}
      	}
    	}
    }
    
    /**
     * Republishes the current index only. _index, _clear and the graphs stay as they are.
     */
    private synchronized void stepb() {
    	this.setChanged();
    	this.notifyObservers(new Integer(_index));
    }

    /**
     * Runs every remaining update and sends one notification, then resets _index to 0. _clear is
     * set false, so the next stepf clears first.
     */
    private synchronized void ff() {
    	// Starts from the current index, so updates already shown are not run again. For example,
    	// at index 5 of 27, updates 5 through 26 run.
    	for (int i = _index; i < _updateArray.length; ++i) {
      	_updateArray[i].execute();
    	}
    	_index = 0;
    	_clear = false;
    	this.setChanged();
    	this.notifyObservers(new Integer(_index));
    }

    /**
     * _clear is left as it is. After any earlier step it is false, so the next stepf clears once
     * more and publishes 0 before update 0 runs.
     */
    private synchronized void rewind() {
    	clearAll();
    	_index = 0;
    	this.setChanged();
    	this.notifyObservers(new Integer(_index));
    }
    
    /**
     * _playing is checked only between steps, so pause takes effect after the current sleep. A
     * thread that play has replaced in the meantime ends there too, so only one thread steps.
     * _delay is read each iteration, so a spinner change applies to the next wait. An interrupt
     * ends the thread with a RuntimeException.
     */
    private class PlayThread implements Runnable {
      
      public void run() {
        while (_playing && _player == Thread.currentThread()) {
          try {
            stepf();
            // The first step runs as soon as play starts, and the sleep comes after each step.
            Thread.currentThread().sleep(_delay);
          } catch (InterruptedException ie) {
            throw new RuntimeException(ie);
          }
        }
      }
      
    }
     
  }
  
  /**
   * execute applies one step to the display. fixRef looks up again, by stored name, the element
   * the update targets, and the element-based subclasses call it at the start of execute.
   */
  protected abstract class Update {
    
    public abstract void execute();
    public abstract void fixRef();
    
  }
  
  private class TestUpdate extends Update {
    
    private int _i;
    
    public TestUpdate(int i) {
      super();
      _i = i;
    }
    
    public void execute() {
      System.out.println(_i);
    }
    
    public void fixRef() {}
    
  }

  /**
   * Shows a message text on its side's panel.
   */
  private class MessageBeginUpdate extends Update {

    SidePanel _sp;
    String _message;

    public MessageBeginUpdate(SidePanel sp, String message) {
      super();
      _sp = sp;
      _message = message;
    }

    public void execute() {
      _sp.setMessage(_message);
    }
    
    public void fixRef() {}

  }
  
  /**
   * Clears its side's message panel by setting empty text.
   */
  private class MessageEndUpdate extends Update {
    
    SidePanel _sp;

    public MessageEndUpdate(SidePanel sp) {
      super();
      _sp = sp;
    }

    public void execute() {
      _sp.setMessage("");
    }
    
    public void fixRef() {}

  }
  
  /**
   * The constructor makes sure a node with the name exists, so several updates that use the same
   * name share one node. The style fields stay null when the two-argument constructor is used.
   */
  private class NodeUpdate extends Update {

    SidePanel _sp;
    String _name;
    Node _n;
    String _type;
    String _satisfactionState;
    String _processingState;

    public NodeUpdate(SidePanel sp, String name) {
      super();
      _sp = sp;
      _name = name;
      Graph g = _sp.getGraph();
      _n = g.findNodeByName(name);
      if (_n == null) {
        _n = new Node(g, name);
        setInvis(_n);
        g.addNode(_n);
      }
    }

    public NodeUpdate(SidePanel sp, String name, String type, String satisfactionState, String processingState) {
      this(sp, name);
      _type = type;
      _satisfactionState = satisfactionState;
      _processingState = processingState;
    }

    /**
     * Uses whichever node the graph holds under this name when the update runs, rather than the
     * object found at construction.
     */
    public void fixRef() {
      _n = _sp.getGraph().findNodeByName(_name);
    }

    /**
     * Applies all four property layers, then resyncs and repaints that side's graph.
     */
    public void execute() {
      fixRef();
      setNodeProperties(_n, _type, _satisfactionState, _processingState);
      Graph g = _sp.getGraph();
      g.resync();
      g.repaint();
    }

  }
  
  /**
   * The constructor needs both named nodes to exist already. It reuses an edge from parent to
   * child if there is one and otherwise adds an invisible edge. Each side has its own graph and so
   * gets its own edges.
   */
  private class EdgeUpdate extends Update {
    
    SidePanel _sp;
    String _parentNodeName;
    String _childNodeName;
    Edge _e;
    String _type;

    public EdgeUpdate(SidePanel sp, String parentNodeName, String childNodeName, String type) {
      this(sp, parentNodeName, childNodeName);
      _type = type;
    }
    
    public EdgeUpdate(SidePanel sp, String parentNodeName, String childNodeName) { // Create edge
      super();
      _sp = sp;
      _parentNodeName = parentNodeName;
      _childNodeName = childNodeName;
      Graph g = _sp.getGraph();

      Node parent = g.findNodeByName(_parentNodeName);
      Node child = g.findNodeByName(_childNodeName);

      _e = getEdgeBetween(g, parent, child);
      if (_e == null) {
        _e = new Edge(g, parent, child);
        setInvis(_e);
        g.addEdge(_e);
      }
    }

    public void fixRef() {
      Graph g = _sp.getGraph();
      Node parent = g.findNodeByName(_parentNodeName);
      Node child = g.findNodeByName(_childNodeName);
      _e = getEdgeBetween(g, parent, child);
    }
    
    /**
     * Looks up the edge again by its endpoint names, applies the Default and type layers, then
     * resyncs and repaints.
     */
    public void execute() {
      fixRef();
      setEdgeProperties(_e, _type);
      Graph g = _sp.getGraph();
      g.resync();
      g.repaint();
    }

  }

  /**
   * Hides every element on both sides, skipping the absent second side.
   */
  private void clearAll() {
    for (int i = 0; i < _sides.length; ++i) {
      if (_sides[i] != null) {
        hideGraph(_sides[i].getGraph());
      }
    }
  }
  
  /**
   * Parses a dot file into a graph. Any failure prints the stack trace and exits with status 1, so
   * getGraph is reached only after a successful parse.
   */
  private Graph loadGraph(String dotFile) {

    Parser parser = null;
    
    try {
      parser = new Parser(new FileInputStream(dotFile));
      parser.parse();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  
    return parser.getGraph();
  }

  /**
   * One argument gives a single side, two give both sides, and any other count prints the usage
   * text and exits with status 1.
   */
  public static void main(String[] args) {

    if (args.length == 1) {
      new ATNVisualizer(args[0], null);
    } else if (args.length == 2) {
      new ATNVisualizer(args[0], args[1]);
    } else {
	  	System.err.println("usage: ATNVisualizer <log file> [<log file>]");
      System.exit(1);
    }
    
  }

  /**
   * Dumps each node's and then each edge's name and attribute pairs to standard output, with a
   * separator line before each element. It then writes the graph text to standard error through an
   * autoflushing writer. The printAllAttributes flags stay set after the call.
   */
  private void printGraph(Graph g) {

    Enumeration nodes = g.nodeElements();
    Enumeration edges = g.edgeElements();
    
    while(nodes.hasMoreElements()) {
      System.out.println("----------------------------------------------------------------------");
      Node n = (Node)nodes.nextElement();
      n.printAllAttributes = true;
      System.out.println(n.getName());
      Enumeration e = n.getAttributePairs();
      while (e.hasMoreElements()) {
        System.out.println(e.nextElement());
      }
    }

    while(edges.hasMoreElements()) {
      System.out.println("----------------------------------------------------------------------");
      Edge e = (Edge)edges.nextElement();
      e.printAllAttributes = true;
      System.out.println(e.getName());
      Enumeration en = e.getAttributePairs();
      while (en.hasMoreElements()) {
        System.out.println(en.nextElement());
      }
    }

    System.out.println("======================================================================");

    g.printSubgraph(new PrintWriter(System.err, true));
    
  }

  /**
   * The match is direction-sensitive: the parent is compared with the Edge's tail and the child
   * with its head. This is the same way round as the EdgeUpdate constructor's
   * new Edge(g, parent, child). If only one side changes, lookups miss, each EdgeUpdate
   * adds a duplicate edge, and fixRef leaves _e null. Matching by name rather than identity keeps
   * lookups valid across rebuilt elements. Both nodes must be non-null.
   */
  private Edge getEdgeBetween(Graph g, Node parent, Node child) {

    Enumeration edges = g.edgeElements();
    
    // A linear scan over every edge in the graph, returning the first one that matches. A null
    // result is what makes the EdgeUpdate constructor create a new edge.
    while (edges.hasMoreElements()) {
      Edge e = (Edge)edges.nextElement();
      Node edgeHead = e.getHead();
      Node edgeTail = e.getTail();
      if (edgeTail.getName().equals(parent.getName())
       && edgeHead.getName().equals(child.getName())) return e;
    }
    
    return null;
    
  }

}
