/*
 * Runs the whole window on the example logs. Controls, panels, lists and the progress bar are
 * found by type in the component tree, and the playback buttons are pressed as a user would. Graph
 * state is read from element attributes: style invis means hidden, while fontstyle, color,
 * fillcolor and peripheries show what each step did. Some tests copy atnvis.properties with
 * changes into a temporary file and point the atnvis.ConfigFile system property at it while the
 * window is built.
 */
package com.rentator.atn;

import static com.rentator.atn.TestSupport.attr;
import static com.rentator.atn.TestSupport.button;
import static com.rentator.atn.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import att.grappa.Element;
import att.grappa.GrappaPanel;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the main program, on the example logs and the shipped atnvis.properties.
 */
public class VisualizationTest {
  static final String MEDSUP = "examples/medsup.log";
  static final String ALICE = "examples/alice.log";
  /**
   * Node names are the same in both panels, so node(0, ROOT) and node(1, ROOT) reach the same
   * policy in each graph.
   */
  static final String ROOT = "MedSup: MedSup.discount <- Alice";
  static final String PROVISIONER = "MedSup: ReliefNet.provisioner <- Alice";
  static final String EMPLOYEE = "MedSup: MedSup.employee <- Alice";
  static final String TRIVIAL = "Alice: MedSup <- MedSup";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Visualization vis;
  private ControlPanel controls;
  private List<VisualizationPanel> panels;
  private JProgressBar progress;

  private void open(String log1, String log2) {
    // Disposes the previous window first, so a test can reopen with other logs or settings.
    if (vis != null) vis.dispose();
    vis = new Visualization(log1, log2);
    controls = find(vis.getContentPane(), ControlPanel.class).get(0);
    // Found in layout order; the tests use index 0 as the first log's panel and index 1 as the
    // second's.
    panels = find(vis.getContentPane(), VisualizationPanel.class);
    progress = find(vis.getContentPane(), JProgressBar.class).get(0);
  }

  /** Opens the window with the shipped settings, changed as given. */
  private void open(Properties changes, String log1, String log2) throws Exception {
    Properties properties = new Properties();
    // A relative path, so the tests have to run from the project folder that holds
    // atnvis.properties and examples/.
    properties.load(new FileInputStream("atnvis.properties"));
    properties.putAll(changes);
    File file = tmp.newFile();
    properties.store(new FileOutputStream(file), null);
    // Cleared as soon as the window is built, so later opens read the shipped file again.
    System.setProperty("atnvis.ConfigFile", file.getPath());
    try {
      open(log1, log2);
    } finally {
      System.clearProperty("atnvis.ConfigFile");
    }
  }

  /** A parser that also reads Alice's log, whatever the window was given. */
  public static class BothSidesParser implements LogParser {
    /**
     * Ignores log2 and always adds Alice's log as side 1.
     */
    public List parse(Visualization vis, String log1, String log2) {
      return new PropertyLogParser().parse(vis, log1, ALICE);
    }
  }

  @After
  public void close() {
    if (vis != null) vis.dispose();
  }

  private void step(int n) {
    // doClick runs the button's listeners on this thread, so the test checks the graph right after
    // each click.
    for (int i = 0; i < n; i++) controls._stepForward.doClick();
  }

  private Element node(int panel, String name) {
    return panels.get(panel).getGraph().findNodeByName(name);
  }

  private String style(int panel, String name) {
    return attr(node(panel, name), "style");
  }

  /** The local, remote and policy lists of a panel's credentials. */
  private List<JList> lists(int panel) {
    return find(panels.get(panel), JList.class);
  }

  private static List<Object> items(JList list) {
    // The lists are expected to use a DefaultListModel; items come back in list order.
    return Collections.list(((DefaultListModel) list.getModel()).elements());
  }

  private JTabbedPane tabs(int panel) {
    return find(panels.get(panel), JTabbedPane.class).get(0);
  }

  private GrappaPanel grappa(int panel) {
    return find(panels.get(panel), GrappaPanel.class).get(0);
  }

  /** How many nodes and edges of a panel are not hidden. */
  private int shown(int panel) {
    List<Element> elements = new ArrayList<Element>();
    elements.addAll(Collections.list((Enumeration<Element>) panels.get(panel).getGraph().nodeElements()));
    elements.addAll(Collections.list((Enumeration<Element>) panels.get(panel).getGraph().edgeElements()));
    int shown = 0;
    for (Element e : elements) {
      // Counts every node and edge whose style is not invis, so a freshly opened window counts 0.
      if (!"invis".equals(attr(e, "style"))) shown++;
    }
    return shown;
  }

  @Test
  public void opensOnePanelPerLog() throws Exception {
    open(MEDSUP, null);
    assertEquals(1, panels.size());
    open(MEDSUP, ALICE);
    assertEquals(2, panels.size());
    // With one log, updates that a parser gives for side 1 are left out.
    Properties parser = new Properties();
    parser.setProperty("atnvis.parser", BothSidesParser.class.getName());
    // The parser also returns side-1 updates, yet only one panel opens and stepping still works on
    // side 0.
    open(parser, MEDSUP, null);
    assertEquals(1, panels.size());
    step(1);
    assertEquals("filled", style(0, ROOT));
  }

  @Test
  public void stepForwardShowsEachStepAndStepBackUndoesIt() {
    open(MEDSUP, ALICE);
    assertEquals(Arrays.asList(0, 0), Arrays.asList(shown(0), shown(1)));
    step(1);
    assertEquals("filled", style(0, ROOT));
    // A node added in the current local step is bold, and its neighbour not yet reached is still
    // invis.
    assertEquals("bold", attr(node(0, ROOT), "fontstyle"));
    assertEquals("invis", style(0, PROVISIONER));
    // After four steps Alice's panel has shown her remote step: ROOT drawn solid in the grey90
    // shadow colour, and tab 1 selected.
    step(3);
    // Alice's remote step shadows her cluster and adds its evidence to Remote Credentials.
    assertEquals("solid", style(1, ROOT));
    assertEquals("grey90", attr(node(1, ROOT), "color"));
    assertEquals(1, tabs(1).getSelectedIndex());
    assertEquals(Arrays.asList("MedSup.discount <- ReliefNet.provisioner",
                               "MedSup.discount <- MedSup.employee"), items(lists(1).get(1)));
    step(1);
    // MedSup's local step has ended, so its new nodes are no longer bold.
    assertEquals("normal", attr(node(0, ROOT), "fontstyle"));
    assertEquals(5, shown(0));
    assertEquals(5, progress.getValue());
    // Each step back undoes one step: the first restores bold, and the second hides Alice's ROOT
    // again, empties her remote list and leaves progress at 3.
    controls._stepBack.doClick();
    assertEquals("bold", attr(node(0, ROOT), "fontstyle"));
    controls._stepBack.doClick();
    assertEquals("invis", style(1, ROOT));
    assertTrue(items(lists(1).get(1)).isEmpty());
    assertEquals(3, progress.getValue());
  }

  @Test
  public void fastForwardRunsToTheEndAndRewindClears() {
    open(MEDSUP, ALICE);
    // Fast forward runs every remaining step, and both panels end with the same fill colours.
    controls._fastForward.doClick();
    assertEquals(progress.getMaximum(), progress.getValue());
    for (int panel = 0; panel < 2; panel++) {
      assertEquals("palegreen", attr(node(panel, ROOT), "fillcolor"));
      assertEquals("lightpink", attr(node(panel, EMPLOYEE), "fillcolor"));
      assertEquals("filled", style(panel, TRIVIAL));
    }
    // One periphery with the shipped settings; settingsChangeWhatTheyName expects 2 once
    // IgnoreProcessing is false.
    assertEquals("1", attr(node(0, TRIVIAL), "peripheries"));
    // Rewind hides every element again and resets progress to 0.
    controls._rewind.doClick();
    assertEquals(Arrays.asList(0, 0), Arrays.asList(shown(0), shown(1)));
    assertEquals(0, progress.getValue());
  }

  @Test
  public void playStepsByTheDelayUntilPauseAndStopsAtTheEndWithoutLoop() throws Exception {
    open(MEDSUP, ALICE);
    JSpinner delay = find(vis.getContentPane(), JSpinner.class).get(0);
    // With a 200 ms delay only a few steps fit into 900 ms of play, so progress stops between 1
    // and the maximum.
    delay.setValue(200);
    controls._play.doClick();
    Thread.sleep(900);
    controls._pause.doClick();
    // The wait after pause lets a step already under way finish; the value must then stay fixed
    // for another 500 ms.
    Thread.sleep(400);
    int reached = progress.getValue();
    assertTrue(reached >= 1 && reached < progress.getMaximum());
    Thread.sleep(500);
    assertEquals(reached, progress.getValue());

    final List<Integer> values = Collections.synchronizedList(new ArrayList<Integer>());
    progress.addChangeListener(e -> values.add(progress.getValue()));
    // Loop starts selected with the shipped settings, so this click turns it off.
    button(vis.getContentPane(), "loop").doClick();
    delay.setValue(0);
    controls._play.doClick();
    // Waits up to ten seconds for progress to reach the maximum, then requires that no more change
    // events arrive and that the window ended cleared, at 0 with nothing shown.
    for (int i = 0; i < 200 && !values.contains(progress.getMaximum()); i++) Thread.sleep(50);
    Thread.sleep(500);
    int count = values.size();
    Thread.sleep(500);
    assertEquals(count, values.size());
    assertEquals(0, progress.getValue());
    assertEquals(Arrays.asList(0, 0), Arrays.asList(shown(0), shown(1)));
  }

  @Test
  public void credentialsFollowTheSteps() {
    open(MEDSUP, ALICE);
    // Before any step, MedSup's local list holds its three credentials and Alice's policy list
    // holds one entry.
    assertEquals(Arrays.asList("MedSup.discount <- ReliefNet.provisioner",
      "MedSup.discount <- MedSup.employee", "MedixFund.cPartner <- MedSup"), items(lists(0).get(0)));
    assertEquals(Arrays.asList("MedixFund.purchasingA <- Alice: shown to MedixFund.cPartner"),
                 items(lists(1).get(2)));
    step(2);
    // After two steps the credential just used is selected in MedSup's local list.
    assertEquals(Arrays.asList("MedSup.discount <- ReliefNet.provisioner"),
                 lists(0).get(0).getSelectedValuesList());
    // The click turns auto raise off, so Alice's remote list fills but her selected tab stays at
    // 0, where stepForwardShowsEachStepAndStepBackUndoesIt sees tab 1.
    button(vis.getContentPane(), "auto raise").doClick();
    step(2);
    assertEquals(2, items(lists(1).get(1)).size());
    assertEquals(0, tabs(1).getSelectedIndex());

    AbstractButton hider = null;
    // The collapse button is found by its icon's description; the first click removes the
    // credential tabs and the second brings them back.
    for (AbstractButton b : find(panels.get(0), AbstractButton.class)) {
      if (b.getIcon() instanceof ImageIcon
          && "collapse".equals(((ImageIcon) b.getIcon()).getDescription())) hider = b;
    }
    hider.doClick();
    assertTrue(find(panels.get(0), JTabbedPane.class).isEmpty());
    hider.doClick();
    assertEquals(1, find(panels.get(0), JTabbedPane.class).size());
  }

  @Test
  public void restingOnAShownElementGivesItsName() {
    open(MEDSUP, ALICE);
    step(2);
    GrappaPanel panel = grappa(0);
    // The graph panel only gives tips while ToolTipManager listens to it.
    assertTrue(Arrays.asList(panel.getMouseListeners()).contains(ToolTipManager.sharedInstance()));
    Set<String> tips = new HashSet<String>();
    Dimension size = panel.getPreferredSize();
    // Samples the panel every 4 pixels; after two steps only ROOT, PROVISIONER and the edge
    // between them, named parent -> child, may give a tip, and hidden elements must give none.
    for (int x = 0; x < size.width; x += 4) {
      for (int y = 0; y < size.height; y += 4) {
        String tip = panel.getToolTipText(
          new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
        if (tip != null) tips.add(tip);
      }
    }
    assertEquals(new HashSet<String>(Arrays.asList(ROOT, PROVISIONER, ROOT + " -> " + PROVISIONER)),
                 tips);
  }

  @Test
  public void settingsChangeWhatTheyName() throws Exception {
    open(MEDSUP, ALICE);
    // Width at the shipped scale, to compare with scale 2.0 below within 2 pixels.
    int width = grappa(0).getPreferredSize().width;
    Properties properties = new Properties();
    properties.setProperty("atnvis.window.Title", "Negotiation");
    properties.setProperty("atnvis.window.Width", "700");
    properties.setProperty("atnvis.window.Height", "500");
    properties.setProperty("atnvis.defaultDelay", "1200");
    properties.setProperty("atnvis.loop", "false");
    properties.setProperty("atnvis.graph.Scale", "2.0");
    properties.setProperty("atnvis.graph.ShadowColor", "red");
    properties.setProperty("atnvis.parser.IgnoreProcessing", "false");
    open(properties, MEDSUP, ALICE);
    assertEquals("Negotiation", vis.getTitle());
    assertEquals(new Dimension(700, 500), vis.getSize());
    assertEquals(1200, find(vis.getContentPane(), JSpinner.class).get(0).getValue());
    assertFalse(button(vis.getContentPane(), "loop").isSelected());
    assertEquals(2 * width, grappa(0).getPreferredSize().width, 2);
    step(4);
    // ShadowColor replaces grey90 on Alice's ROOT after her remote step.
    assertEquals("red", attr(node(1, ROOT), "color"));
    controls._fastForward.doClick();
    // With IgnoreProcessing false the trivial node ends with two peripheries instead of one.
    assertEquals("2", attr(node(0, TRIVIAL), "peripheries"));
  }

  @Test
  public void usageWithoutOneOrTwoLogs() throws Exception {
    File out = tmp.newFile();
    // No arguments and three arguments both have to exit with status 1 and print only the usage
    // line.
    for (String[] args : new String[][] {{}, {MEDSUP, ALICE, MEDSUP}}) {
      List<String> command = new ArrayList<String>(Arrays.asList("com.rentator.atn.Visualization"));
      command.addAll(Arrays.asList(args));
      // The main class runs in a new JVM from the project folder, so its exit status and output
      // can be read.
      assertEquals(1, TestSupport.runJava(new File("."), out, command.toArray(new String[0])));
      assertEquals(Arrays.asList("usage: Visualization <log file> [<log file>]"),
                   Files.readAllLines(out.toPath()));
    }
  }
}
