/*
 * Builds the main window that replays one or two negotiation logs. The constructor loads settings,
 * lays out one or two visualization panels above a control and progress strip, then creates the
 * configured parser and parses the logs. A parser such as PropertyLogParser reports each side's
 * name and policies back through setName and setPolicies. Each panel's initialize then prepares
 * its graph, and the panel for each update's side turns that update into a PanelUpdate. The
 * PanelUpdates go into the list a PlayBackController steps through, and observer links join the
 * controller to the progress bar, the panels and the control panel. Properties must load before
 * initializeFrame and before the parser is created, since both read them.
 */
package com.rentator.atn;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Visualization extends JFrame implements VisualizationConstants {
  ////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////

  private Properties _properties;
  /**
   * Index 0 holds the first log's side; index 1 stays null when only one log is given.
   */
  private VisualizationPanel[] _visPanels;
  private ControlPanel _controls;
  private ProgressPanel _progress;
  /**
   * Indexed by side 0 or 1, filled during parse and read right after to name each panel and seed
   * its credentials.
   */
  private String[] _names = new String[2];
  private Collection[] _policies = new Collection[2];

  public void setName(String name, int side) {
    _names[side] = name;
  }

  public void setPolicies(Collection pol, int side) {
    _policies[side] = pol;
  }

  /**
   * Side 0 always exists once initializeFrame has run; side 1 only when there are two logs.
   */
  public void setAutoRaise(boolean state){
    _visPanels[0].setAutoRaise(state);
    if(_visPanels[1] != null)
      _visPanels[1].setAutoRaise(state);
  }

  ////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////

  public Visualization(String log1, String log2) {
    // add windows listener
    addWindowListener(new WindowAdapter() {
	// Closing the window ends the program, which also stops any running playback thread.
	public void windowClosing(WindowEvent we) {
	  Window w = we.getWindow();
	  w.setVisible(false);
	  w.dispose();
	  System.exit(0);
	}
      });

    // load properties
    loadProperties();

    // initialize the GUI
    initializeFrame(log2 != null);

    // parse the logs
    LogParser parser = null;
    try {
      // The class named by atnvis.parser is built through its no-argument constructor; any failure
      // prints the trace and exits with status 1.
      parser = (LogParser) Class.forName(_properties.getProperty("atnvis.parser", "com.rentator.atn.NullParser")).newInstance();
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    } // try

    // The parser receives this window so it can report names and policies before the panels use
    // them below.
    List updates = parser.parse(this, log1, log2);

    // initialize the graph
    updates = _visPanels[0].initialize(updates);
    // Tab 2 receives the policies the parser collected for this side.
    _visPanels[0].addCredentials(_policies[0], 2); // add the local published
						// credentials
    _visPanels[0].setName(_names[0]);

    if (log2 != null) {
      // Side 1 initializes from the list returned by side 0's initialize, not from the parser's
      // list.
      updates = _visPanels[1].initialize(updates);
      _visPanels[1].addCredentials(_policies[1], 2); // add the local published
						  // credentials
      _visPanels[1].setName(_names[1]);
    }

    List l = new ArrayList();

    // generate the updates
    for (Iterator i = updates.iterator(); i.hasNext();) {
      Update u = (Update) i.next();

      PanelUpdate pu = null;

      // A PanelUpdate whose graph update has no changes is dropped, so playback never spends a
      // step on nothing.
      if (u.getSide() == 0)
	pu = _visPanels[0].apply(u);
      else if (log2 != null)
	pu = _visPanels[1].apply(u);

      // With one log, an update for side 1 has no panel and is left out.
      if (pu != null && !pu.isEmpty())
	l.add(pu);
    }

    // create a playback controller
    PlayBackController pbc = new PlayBackController(l, _properties);

    // setup observable/observer pattern
    pbc.addObserver(_progress);
    pbc.addObserver(_visPanels[0]);
    _visPanels[0].hideGraph();
    if(log2 != null) {
      pbc.addObserver(_visPanels[1]);
      _visPanels[1].hideGraph();
    }
    // The bar's top equals the number of kept updates, which is the controller index after the
    // last step; for example, 12 kept updates give a range of 0 to 12.
    _progress.setMax(l.size());
    // Control panel commands reach the controller through this observer link, and the controller
    // tells the control panel when playback stops.
    _controls.addObserver(pbc);
    pbc.addObserver(_controls);

    // Display the frame
    show();
  }

  ////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////

  private void initializeFrame(boolean twoSided) {
    // create the main layout panel
    JPanel mainPanel = new JPanel();
    // Panels sit side by side, with a 10-pixel strut between them when there are two.
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

    // create the visualization panels
    _visPanels = new VisualizationPanel[2];
    _visPanels[0] = new VisualizationPanel(0, _properties);
    mainPanel.add(_visPanels[0]);

    if (twoSided) {
      _visPanels[1] = new VisualizationPanel(1, _properties);
      mainPanel.add(Box.createHorizontalStrut(10)); // add space between panels
      mainPanel.add(_visPanels[1]);
    }

    // create the animation panels
    _controls = new ControlPanel(_properties, this);
    _progress = new ProgressPanel();

    // create a JPanel for all the animation controls
    JPanel toolPanel = new JPanel();
    // The maximum height of 50 stops the vertical BoxLayout from stretching the control strip; the
    // width of 2000 lets it span the window.
    toolPanel.setMaximumSize(new Dimension(2000, 50));
    toolPanel.setPreferredSize(new Dimension(2000, 50));

    toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
    toolPanel.add(_controls);
    toolPanel.add(_progress);

    // add the two main panels
    Container contentPane = getContentPane();
    // Graphs are stacked on top and controls below.
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.add(mainPanel);
    contentPane.add(toolPanel);

    setTitle(_properties.getProperty("atnvis.window.Title",
				     "ATN Visualization"));
    // The size defaults to 600 by 800; a non-numeric value throws NumberFormatException out of the
    // constructor.
    setSize(Integer.parseInt(_properties.getProperty( "atnvis.window.Width", "600")),
	    Integer.parseInt(_properties.getProperty("atnvis.window.Height", "800")));
  }

  /**
   * The file name comes from the atnvis.ConfigFile system property and defaults to
   * atnvis.properties; a missing file leaves _properties empty, so every lookup uses its default.
   */
  private void loadProperties() {
    // load properties
    String propsFileName = System.getProperty("atnvis.ConfigFile",
					      "atnvis.properties");
    File file = new File(propsFileName);

    _properties = new Properties();
    if (file.exists())
      try (FileInputStream in = new FileInputStream(file)) {
	_properties.load(in);
      } catch (Exception e) {
	e.printStackTrace();
      }
  }

  ////////////////////////////////////////////////////
  // Main Method
  ////////////////////////////////////////////////////

  public static void main(String args[]) {
    // One argument shows a single panel; two give each log its own panel.
    if (args.length == 1)
      new Visualization(args[0], null);
    else if (args.length == 2)
      new Visualization(args[0], args[1]);
    else {
      System.err.println("usage: Visualization <log file> [<log file>]");
      System.exit(1);
    }
  }
}
