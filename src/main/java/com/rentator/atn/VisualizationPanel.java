/*
 * Shows one side's trust target graph, drawn with Grappa, above a collapsible tabbed list of
 * local, remote and policy credentials, and changes both as Update objects are applied. initialize
 * keeps the updates that matter for this side and applies them. It records the contents of each
 * remote cluster, lays the graph out with dot, and then hides every element, so stepping can later
 * reveal them. apply replays one update into a fresh BatchGraphUpdate and returns a PanelUpdate
 * naming the credential tab and evidence. update, as an Observer, applies PanelUpdates for this
 * side. The property setters share _bolded, _boldedNodes and _local, which decide what is drawn
 * bold, shadowed or invisible until a local cluster ends.
 */
package com.rentator.atn;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.GrappaListener;
import att.grappa.GrappaPanel;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Subgraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class VisualizationPanel extends JPanel implements Observer, VisualizationConstants {
	/**
	 * Only updates whose getSide equals this value are applied here; apply rejects any other side
	 * with an exception, and initialize passes them through untouched.
	 */
	private int _side;
	private Properties _properties;
	private GrappaPanel _grappaPanel;
	private Graph _graph;
	private JPanel _complete;
	private JPanel _graphPanel;
	private CredentialPanel _credentialPanel;
	private ImageIcon _collapse;
	private ImageIcon _expand;
	/**
	 * NodeState objects keyed by node name; addNodeState keeps the first one registered under a
	 * name.
	 */
	private HashMap _nodeStates;
	private Subgraph _currentCluster;
	/**
	 * When false, hidden nodes are drawn in the shadow colour by setNodeProperties instead of
	 * being made invisible.
	 */
	private boolean _local;
	/**
	 * ElementAtt records for attributes drawn bold during the current local cluster; at the
	 * cluster's end they are applied in order, and on undo they are undone in reverse.
	 */
	private List _bolded;
	/**
	 * Cluster number mapped to the set of updates seen between a remote cluster's start and end
	 * during initialize; _remoteEvidence holds the matching edge evidence.
	 */
	private HashMap _remoteClusters;
	private HashMap _remoteEvidence;
	private HashMap _localClusters;
	private String _shadowColor;
	private int _currentIndex;
	/**
	 * Collects every attribute change made through the private setAttribute; apply replaces it so
	 * each returned PanelUpdate carries only its own changes.
	 */
	private BatchGraphUpdate _batchUpdate;
	private boolean _ignoreProcessing;
	private HashSet _boldedNodes;
	/**
	 * True only while reset runs, so that node styling stops after the default and type prefixes.
	 */
	private boolean _basicProps;

	private String _name;
	public void setName(String name) {
		_name = name;
		PanelHelper.setBorder(_graphPanel, "Trust Target Graph: " + name);
		_grappaPanel.setToolTipText(null);
	}

	/**
	 * Class to represent the panel that displays the credentials.
	 */
	class CredentialPanel extends JPanel {
	    /**
	     * Tab indices follow the addTab order: 0 is local, 1 is remote and 2 is policies; every
	     * int-tab method relies on this.
	     */
	    JTabbedPane _tabs;
	    JList _local;
	    JList _remote;
	    JList _policy;
	    DefaultListModel _localCreds;
	    DefaultListModel _remoteCreds;
	    DefaultListModel _policyCreds;
		/**
		 * When false, setRaised only clears the selections and leaves the current tab showing.
		 */
		boolean _autoRaise = true;

	    /**
	     * Constructor assembles the tabbed area and sets the panel's border.
	     */
	    public CredentialPanel() {
	        _tabs = new JTabbedPane();
	        _localCreds = new DefaultListModel();
	        _remoteCreds = new DefaultListModel();
	        _policyCreds = new DefaultListModel();
			_local = new JList(_localCreds);
	        _remote = new JList(_remoteCreds);
	        _policy = new JList(_policyCreds);
	        _tabs.addTab("Local Credentials", new JScrollPane(_local));
	        _tabs.addTab("Remote Credentials", new JScrollPane(_remote));
	        _tabs.addTab("Policies", new JScrollPane(_policy));
	        this.setLayout(new BorderLayout());
	        this.add(_tabs, BorderLayout.CENTER);
	        PanelHelper.setBorder(this, "Credentials");
	    }

	    public void clearSelection() {
			_local.clearSelection();
			_remote.clearSelection();
			_policy.clearSelection();
	    }

		/** Sets whether the credential area should pop up or not correspoding to edges and clusters. */
		public void setAutoRaise(boolean state) {
			_autoRaise = state;
		}

	    /**
		 * Change the tab that is selected.
		 *
		 * @param tab Index of the tab to select.
		 */
	    public void setRaised(int tab) {
	        clearSelection();
			if(_autoRaise)
				_tabs.setSelectedIndex(tab);
	    }
		public void setRaised(boolean local) {
	        clearSelection();
			if(_autoRaise) {
				if(local)
					_tabs.setSelectedIndex(0);
				else
					_tabs.setSelectedIndex(1);
			}
		}
		/**
		 * Any tab value other than 0 or 1, including -1, goes to the policy list. Credentials
		 * already in the list, judged by equals, are skipped, so adding the same collection twice
		 * changes nothing.
		 */
		public void addCredentials(Collection evidence, int tab) {
			clearSelection();
	        DefaultListModel m;
			if(tab == 0)
				m = _localCreds;
			else if(tab == 1)
				m = _remoteCreds;
			else
				m = _policyCreds;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          Object o = i.next();
	          if(!m.contains(o))
	              m.addElement(o);
	        }
	    }
	    /**
	     * removeElement drops the first equal entry; credentials that are not present are ignored.
	     */
	    public void removeCredentials(Collection evidence, int tab) {
			clearSelection();
	        DefaultListModel m;
			if(tab == 0)
				m = _localCreds;
			else if(tab == 1)
				m = _remoteCreds;
			else
				m = _policyCreds;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          Object o = i.next();
	          if(m.contains(o))
	              m.removeElement(o);
	        }
	    }
	    /**
	     * Adds the credentials in the collection to the specified credential area.
	     * 
	     * @param evidence Credentials to add.
	     * @param local True if should be added to local credential area, otherwise remote.
	     */
	    public void addCredentials(Collection evidence, boolean local) {
			clearSelection();
	        DefaultListModel m;
			if(local)
				m = _localCreds;
			else
				m = _remoteCreds;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          Object o = i.next();
	          if(!m.contains(o))
	              m.addElement(o);
	        }
	    }
	
	    /**
	     * Removes the credentials in the collection to the specified credential area.
	     * 
	     * @param evidence Credentials to remove.
	     * @param local True if should be removed from local credential area, otherwise remote.
	     */
	    public void removeCredentials(Collection evidence, boolean local) {
			clearSelection();
	        DefaultListModel m;
			if(local)
				m = _localCreds;
			else
				m = _remoteCreds;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          Object o = i.next();
	          if(m.contains(o))
	              m.removeElement(o);
	        }
	    }
		public void highlightCredentials(Collection evidence, int tab) {
	        DefaultListModel m;
	        JList l;
			if(tab == 0) {
				m = _localCreds;
				l = _local;
			}
			else if(tab == 1) {
				m = _remoteCreds;
				l = _remote;
			}
			else {
				m = _policyCreds;
				l = _policy;
			}
	        // Clearing first leaves only this call's credentials selected, in one list only.
	        clearSelection();
	        // The array is sized from the collection, so it relies on the iterator yielding
	        // exactly size() elements; a credential missing from the list gives index -1.
	        int[] indices = new int[evidence.size()];
	        int count = 0;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          indices[count] = m.indexOf(i.next());
	          count++;
	        }
	        l.setSelectedIndices(indices);
	    }
	    /**
	     * Selects the given credentials in the local or remote credential area.
	     */
	    public void highlightCredentials(Collection evidence, boolean local) {
	        DefaultListModel m;
	        JList l;
			if(local) {
				m = _localCreds;
				l = _local;
			}
			else {
				m = _remoteCreds;
				l = _remote;
			}
	        clearSelection();
	        int[] indices = new int[evidence.size()];
	        int count = 0;
	        Iterator i = evidence.iterator();
	        while(i.hasNext()) {
	          indices[count] = m.indexOf(i.next());
	          count++;
	        }
	        l.setSelectedIndices(indices);
	    }
	    public void removeRemoteCreds() {
	        _remoteCreds.clear();
	    }
	}

	public void setAutoRaise(boolean state) {
		_credentialPanel.setAutoRaise(state);
	}
	public void clearSelection() {
		_credentialPanel.clearSelection();
	}
	public void setRaised(boolean local) {
		_credentialPanel.setRaised(local);
	}
	public void setRaised(int tab) {
		_credentialPanel.setRaised(tab);
	}
	/**
	 * Each delegate below ignores a null collection, so callers may pass evidence that was never
	 * set.
	 */
	public void addCredentials(Collection evidence, boolean local) {
		if(evidence != null)
		_credentialPanel.addCredentials(evidence, local);
	}
	public void removeCredentials(Collection evidence, boolean local) {
		if(evidence != null)
		_credentialPanel.removeCredentials(evidence, local);
	}
	public void highlightCredentials(Collection evidence, boolean local) {
		if(evidence != null)
		_credentialPanel.highlightCredentials(evidence, local);
	}
	public void addCredentials(Collection evidence, int tab) {
		if(evidence != null)
		_credentialPanel.addCredentials(evidence, tab);
	}
	public void removeCredentials(Collection evidence, int tab) {
		if(evidence != null)
		_credentialPanel.removeCredentials(evidence, tab);
	}
	public void highlightCredentials(Collection evidence, int tab) {
		if(evidence != null)
		_credentialPanel.highlightCredentials(evidence, tab);
	}

	public VisualizationPanel(int side, Properties properties) {
		_side = side;
		_properties = properties;
		_currentCluster = null;
		_local = true;
		_basicProps = false;
		_nodeStates = new HashMap();
		_bolded = new ArrayList();
		_remoteClusters = new HashMap();
		_remoteEvidence = new HashMap();
		_localClusters = new HashMap();
		_batchUpdate = new BatchGraphUpdate();
		_boldedNodes = new HashSet();

		// Load the properties.
		_ignoreProcessing = (new Boolean(_properties.getProperty("atnvis.parser.IgnoreProcessing", "true"))).booleanValue();
		_shadowColor = _properties.getProperty("atnvis.graph.ShadowColor", "grey90");
		// Grab the icons from the resources.
		Class clazz = this.getClass();
		_collapse = new ImageIcon(clazz.getResource("/resources/collapse.gif"), "collapse");
		_expand = new ImageIcon(clazz.getResource("/resources/expand.gif"), "expand");
		
		// Build the graph panel.
		JPanel hiderPanel = new JPanel();
		hiderPanel.setLayout(new BoxLayout(hiderPanel, BoxLayout.X_AXIS));
		// Toggles the credential panel out of the layout and back. Re-adding at index 2 puts it
		// below the graph panel (0) and this button row (1).
		final JButton hider = new JButton(_collapse);
		hider.setMaximumSize(new Dimension(2000, 10));
		hider.setPreferredSize(new Dimension(2000, 10));
		hider.setMinimumSize(new Dimension(0, 10));
		hider.addActionListener(new ActionListener() {
			// The toggle state lives in this listener, not in the panel.
			boolean removed = false;
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				if(!removed) {
					_complete.remove(_credentialPanel);
					button.setIcon(_expand);
					removed = true;
				}
				else {
					_complete.add(_credentialPanel, 2);
					button.setIcon(_collapse);
					removed = false;
				}
				// validate is needed so the BoxLayout recomputes sizes after a child is removed or
				// added.
				VisualizationPanel.this.validate();
				VisualizationPanel.this.repaint();
			}
		});
		hiderPanel.add(hider);
		_graph = new Graph("Trust Target Graph: " + _side);
		_grappaPanel = new GrappaPanel(_graph);
		// The graph keeps its own scale and scrolls instead of being fitted to the viewport;
		// initialize later multiplies that scale.
		_grappaPanel.setScaleToFit(false);
		JScrollPane jsp = new JScrollPane(_grappaPanel);
		jsp.getViewport().setBackground(Color.white);
		_graphPanel = new JPanel(new BorderLayout());
		PanelHelper.setBorder(_graphPanel, "Trust Target Graph");
		_graphPanel.add(jsp, BorderLayout.CENTER);

		// Build the credentials panel.	
		_credentialPanel = new CredentialPanel();
		// A fixed height of 150 lets the vertical BoxLayout give the remaining height to the graph
		// panel.
		_credentialPanel.setMaximumSize(new Dimension(2000, 150));
		_credentialPanel.setPreferredSize(new Dimension(2000, 150));
		_credentialPanel.setMinimumSize(new Dimension(0, 150));
		
		// Combine into a panel.
		_complete = new JPanel();
		_complete.setLayout(new BoxLayout(_complete, BoxLayout.Y_AXIS));
		_complete.add(_graphPanel);
		_complete.add(hiderPanel);
		_complete.add(_credentialPanel);

		_grappaPanel.addGrappaListener(new TipAdapter());

		// Display the panel.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(_complete);
	}

	/**
	 * Returns false and keeps the existing state when the name is already registered; otherwise
	 * stores ns and returns true.
	 */
	public boolean addNodeState(NodeState ns) {
		if(_nodeStates.containsKey(ns.getName()))
			return false;
		_nodeStates.put(ns.getName(), ns);
		return true;
	}
	public NodeState getNodeState(String name) {
		return (NodeState)_nodeStates.get(name);
	}
	/**
	 * Re-applies this side's updates with _basicProps set, so nodes get only their default and
	 * type styling. The graph is then hidden and every node state cleared, ready for stepping
	 * again.
	 */
	public void reset(List updates) {
		_basicProps = true;
		ListIterator i = updates.listIterator();
		while(i.hasNext()) {
			Update u = (Update)i.next();
			// Only worry about own side.
			if(u.getSide() == _side) {
				u.apply(this);
			}
		}
		_basicProps = false;
		hideGraph(_graph);
	}
	public List initialize(List updates) {
		List filteredUpdates = new ArrayList();
		ListIterator i = updates.listIterator();
		while(i.hasNext()) {
			Update u = (Update)i.next();
			// Only worry about own side.
			if(u.getSide() == _side) {
				// The update reports how much it changed. With _ignoreProcessing true, 0 and 1 are
				// dropped and 2 or 3 kept; with it false, only 0 is dropped. Updates for the other
				// side are always kept.
				int changed = u.initialize(this);
				// Keep the update only if it changes a relevant part of the state.
				if(changed == 3 ||
				   (!_ignoreProcessing && changed >= 1) ||
				   (_ignoreProcessing && changed >= 2))
					filteredUpdates.add(u);
			}
			else
				filteredUpdates.add(u);
		}
		
		// Apply the kept updates and record the remote clusters.
		boolean isRemoteCluster = false;
		// Only one remote cluster is tracked at a time: a start opens new sets, and an end files
		// them under the most recent start's number.
		int clusterNumber = -1;
		HashSet remoteCluster = null;
		Collection remoteEvidence = null;
		ListIterator i1 = filteredUpdates.listIterator();
		while(i1.hasNext()) {
			Update u = (Update)i1.next();
			if(u.getSide() == _side) {
				u.apply(this);
				// If we encounter a remote cluster, remember it in case it needs to be shadowed.
				if(u instanceof ClusterUpdate) {
					ClusterUpdate cu = (ClusterUpdate)u;
					if(!cu.getLocal()) {
						if(cu.getStart()) {
							isRemoteCluster = true;
							clusterNumber = cu.getCluster();
							remoteCluster = new HashSet();
							remoteEvidence = new ArrayList();
						}
						else {
							isRemoteCluster = false;
							_remoteClusters.put(new Integer(clusterNumber), remoteCluster);
							_remoteEvidence.put(new Integer(clusterNumber), remoteEvidence);
						}
					}
				}
				else {
					// All other updates must be stored in the cluster they occur in.
					// But must be inside a currently active cluster to be relevant.
					if(isRemoteCluster) {
						remoteCluster.add(u);
						if(u instanceof EdgeUpdate) {
							Collection c = ((EdgeUpdate)u).getEvidence();
							remoteEvidence.addAll(c);
						}
					}
				}

			}
		}
		// Format complete graph at the end of the initialization.
		formatGraph(_graph);
		hideGraph(_graph);
		// Bolding recorded while initializing must not be undone by the first local cluster end,
		// which would show edges that no step has shown yet.
		_bolded = new ArrayList();
		_credentialPanel.removeRemoteCreds();
		// Set the scale.
		String scaleStr = _properties.getProperty("atnvis.graph.Scale", "1.0");
		// A value that is not a number throws NumberFormatException. The factor multiplies the
		// current scale rather than setting it.
		double scale = (new Double(scaleStr)).doubleValue();
		_grappaPanel.multiplyScaleFactor(scale);

		_graph.resync();
		_graph.repaint();
		return filteredUpdates;
	}
	/**
	 * Applies one update for this side and describes the credential change. Example: a remote
	 * cluster start, not undone, shadows the recorded elements and returns that cluster's evidence
	 * with add true, highlight false and tab 1. An edge update replaces the evidence with its own.
	 * A local Control edge selects tab 2. raise is true in every case.
	 */
	public PanelUpdate apply(Update u) {
		_batchUpdate = new BatchGraphUpdate();
		if(u.getSide() != _side)
			throw new RuntimeException();
		u.apply(this);
		// Determine which credential panel the new credentials should go to and whether the credential panel should be brought up.
		boolean raise = false;
		int tab = -1;
		boolean add = false;
		boolean hl = true;
		Collection c = null;
		if(u instanceof ClusterUpdate) {
			ClusterUpdate cu = (ClusterUpdate)u;
			if(!cu.getStart() && cu.getLocal()) {
				// At the end of a local cluster, going forward unbolds what it bolded; undoing it
				// restores the bold.
				unSetBolded(!cu.getUndo(), cu.getCluster());
			}
			else if(cu.getStart() && !cu.getLocal()) {
				// An undo passes false, which makes the recorded elements invisible again instead
				// of shadowed.
				setShadowed(!cu.getUndo(), cu.getCluster());
				c = (Collection)_remoteEvidence.get(new Integer(cu.getCluster()));
				add = true;
				hl = false;
			}
		}
		if(u.getLocal()) {
			tab = 0;
			raise = true;
		}
		else {
			tab = 1;
			raise = true;
		}
		if(u instanceof EdgeUpdate) {
			EdgeUpdate eu = (EdgeUpdate)u;
			c = eu.getEvidence();
			if(eu.getType().equals("Control") && u.getLocal()) {
				tab = 2;
				raise = true;
			}
		}
		return new PanelUpdate(_batchUpdate, _side, tab, c, raise, add, hl);
	}

	/**
	 * Clears the credential selection on every notification. PanelUpdates for another side are
	 * ignored; the string "CLEAR" hides the graph, and other strings are ignored.
	 */
	public void update(Observable o, Object arg) {
		// Clear credential selection on new update.
		clearSelection();

		if(arg instanceof PanelUpdate) {
			PanelUpdate u = (PanelUpdate)arg;
			if(u.getSide() != _side)
				return;
			u.apply(this);
			_graph.resync();
			_graph.repaint();
		}
		else if(arg instanceof String) {
			String s = (String)arg;
			if(s.equals("CLEAR")) {
				hideGraph(_graph);
			}
		}
	}

	/* Utility methods. gets, sets, format, etc */
	public Graph getGraph() {
		return _graph;
	}
	public Subgraph getCurrentCluster() {
		return _currentCluster;
	}
	public void setCurrentCluster(Subgraph sg) {
		_currentCluster = sg;
	}
	/**
	 * For each update recorded in the remote cluster, a node already visible is skipped so its
	 * current look stays. Every other element is shadowed or made invisible. For an edge, the
	 * child node gets the same treatment only while it is hidden.
	 */
	private void setShadowed(boolean shadow, int clusterNum) {
		HashSet cluster = (HashSet)_remoteClusters.get(new Integer(clusterNum));
		Iterator i = cluster.iterator();
		while(i.hasNext()) {
			Update u = (Update)i.next();
			if(u instanceof NodeUpdate) {
				NodeUpdate nu = (NodeUpdate)u;
				NodeState ns = getNodeState(nu.getName());
				if(!ns.getHidden())
					continue;
			}
			Element e = u.getElement(this);
			if(shadow)
				setShadow(e);
			else
				setInvis(e);
			if(u instanceof EdgeUpdate) {
				EdgeUpdate eu = (EdgeUpdate)u;
				NodeState ns = getNodeState(eu.getChildName());
				if(!ns.getHidden())
					continue;
				e = eu.getChild(this);
				if(shadow)
					setShadow(e);
				else
					setInvis(e);
			}
		}
	}
	/**
	 * Goes through setAttribute, so these changes are recorded in the current batch.
	 */
	public void setShadow(Element e) {
		setAttribute(e, "color", _shadowColor);
		setAttribute(e, "style", "solid");
		setAttribute(e, "fontcolor", _shadowColor);
	}

	/**
	 * Going forward (unbold true): each recorded ElementAtt puts back its plain value, and the
	 * list is filed under the cluster number before a new one starts. Undoing: the list filed for
	 * that cluster is fetched and undone in reverse, restoring bold. This leaves _local false.
	 * Either way _boldedNodes is emptied, so no node keeps being bolded.
	 */
	private void unSetBolded(boolean unbold, int cluster) {
		_boldedNodes = new HashSet();
		if(!unbold) {
			_local = true;
			_bolded = (List)_localClusters.get(new Integer(cluster));
		}
		if(unbold) {
			Iterator i = _bolded.iterator();
			while(i.hasNext()) {
				ElementAtt e = (ElementAtt)i.next();
				e.apply();
			}
		}
		else {
			for(int i = _bolded.size() - 1; i >= 0; i--) {
				ElementAtt e = (ElementAtt)_bolded.get(i);
				e.undo();
			}
		}		
		if(!unbold) _local = false;
		else {
			_localClusters.put(new Integer(cluster), _bolded);
			_bolded = new ArrayList();
		}
	}

	/**
	 * Holds one attribute's plain value and its bold value. apply writes the plain value and
	 * stores what it replaced; undo writes that back. Example: fontstyle configured "normal" but
	 * drawn "bold"; apply sets "normal", undo restores "bold".
	 */
	private class ElementAtt {
		private Element _e;
		private String _att;
		private String _value;
		private Object _undoValue;
		public ElementAtt(Element e, String att, String value, String undoValue) {
			_e = e;
			_att = att;
			_value = value;
			_undoValue = undoValue;
		}
		public void apply() {
			_undoValue = VisualizationPanel.this.setAttribute(_e, _att, _value);
		}
		/**
		 * Writes straight to the element, so the restore is not added to _batchUpdate.
		 */
		public void undo() {
			_e.setAttribute(_att, _undoValue);
		}
	}

	/**
	 * Gives the tooltip for the graph element under the mouse: a node's name, or an edge's tail
	 * and head names.
	 */
	class TipAdapter implements GrappaListener {
		public String grappaTip(Element elem) {
			if(elem instanceof Edge) {
				Edge e = (Edge)elem;
				return e.getTail().getName() + " -> " + e.getHead().getName();
			}
			return elem.getName();
		}
	}

	/**
	 * Returns the replaced value so ElementAtt can restore it, and adds the change to the current
	 * batch when there is one.
	 */
	private Object setAttribute(Element e, String attr, Object value) {
		Object previousValue = e.setAttribute(attr, value);
		if(_batchUpdate != null)
			_batchUpdate.add(new ElementAttribute(e, attr, value, previousValue));
		return previousValue;
	}

	/**
	 * Reads each attribute under the prefix. A missing key leaves the attribute unchanged, so
	 * later prefixes override earlier ones. Integer attributes throw NumberFormatException on
	 * non-numeric values. For fontstyle on a node being bolded, the configured value is recorded
	 * in _bolded and "bold" is drawn instead. A record is made per prefix, and applying them in
	 * order leaves the last configured value.
	 */
	private void setNodeProps(Node n, String prefix, boolean setBold) {
		for(int i = 0; i < NODE_ATTRS.length; i++) {
			//for each node property, look up its value under the given prefix
			String strValue = _properties.getProperty(prefix + NODE_ATTRS_PROP[i]);
			if(strValue != null) {
				if(NODE_ATTRS_INT[i])
					setAttribute(n, NODE_ATTRS[i], new Integer(strValue));
				else {
					if(NODE_ATTRS[i].equals("fontstyle") && (setBold || _boldedNodes.contains(n))) {
						_bolded.add(new ElementAtt(n, "fontstyle", strValue, "bold"));
						strValue = "bold";
					}
					setAttribute(n, NODE_ATTRS[i], strValue);
				}
			}
		}
	}

	/**
	 * For a local edge with a ".bold" variant configured, the variant is drawn now and the plain
	 * value is recorded for the cluster's end. Example: plain 1 and bold 3 draw 3 now and 1 later.
	 * Non-local edges and attributes without a variant get the plain value directly.
	 */
	private void setEdgeProps(Edge e, String prefix, boolean local) {
		for(int i = 0; i < EDGE_ATTRS.length; i++) {
			//for each edge property, look up its value under the given prefix
			String strValue = _properties.getProperty(prefix + EDGE_ATTRS_PROP[i]);
			String undoValue = _properties.getProperty(prefix + EDGE_ATTRS_PROP[i] + ".bold");
			String change = strValue;
			if(strValue != null) {
				if(local && undoValue != null) {
					_bolded.add(new ElementAtt(e, EDGE_ATTRS[i], strValue, undoValue));
					change = undoValue;
				}
				setAttribute(e, EDGE_ATTRS[i], change);
			}
		}
	}

	/**
	 * Hidden nodes get no property styling: they are shadowed once _local is false, otherwise made
	 * invisible. A new local node is marked bolded and added to _boldedNodes. Every later styling
	 * pass then bolds it until unSetBolded empties that set.
	 */
	public void setNodeProperties(Node n, NodeState ns, boolean local, boolean newNode) {
		if(ns.getHidden()) {
			if(!_local)
				setShadow(n);
			else
				setInvis(n);
			return;
		}

		// Flag node as bolded if requested and new.
		if(!ns.getBolded() && local && newNode) {
			ns.setBolded(true);
		}
		// Store list of bolded nodes for later undoing.
		if(local && newNode)
			_boldedNodes.add(n);
		setNodeProperties(n, ns.getType(), ns.getSatisfied(), ns.getProcessed(), local && newNode);
	}
	/**
	 * Prefixes apply from general to specific: default, type, satisfaction, then processing. Each
	 * writes only its configured keys, so the most specific configured value wins.
	 */
	private void setNodeProperties(Node n, String type, String satisfaction, String process, boolean setBold) {
		setNodeProps(n, "atnvis.node.Default.", setBold);
		setNodeProps(n, "atnvis.node." + type + ".", setBold);
		if(_basicProps)
			// Only want to set the props that depend on the type (which can't change)
			return;
		setNodeProps(n, "atnvis.node.satisfied." + satisfaction + ".", setBold);
		if(!_ignoreProcessing) {
			setNodeProps(n, "atnvis.node.processed." + process + ".", setBold);
		}
	}
	public void setEdgeProperties(Edge e, String type, boolean local) {
		setEdgeProps(e, "atnvis.edge.Default.", local);
		setEdgeProps(e, "atnvis.edge." + type + ".", local);
	}
	/**
	 * Pipes the graph through an external dot process to get a layout; dot must be runnable from
	 * the path. On any failure the stack trace is printed and the graph keeps its old layout. The
	 * process is destroyed in every case.
	 */
	private void formatGraph(Graph g) {
		Process formater = null;
		try {
			formater = Runtime.getRuntime().exec("dot");
			GrappaSupport.filterGraph(g, formater);
			g.repaint();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(formater != null) formater.destroy();
		}
	}
	/**
	 * Unlike hideGraph(Graph), this leaves node states as they are.
	 */
	public void hideGraph() {
		hideSubgraph(_graph);
		_graph.resync();
		_graph.repaint();
		_credentialPanel.removeRemoteCreds();
	}
	public void updateGraph() {
		_graph.resync();
		_graph.repaint();
	}
	public void hideGraph(Graph g) {
		_credentialPanel.removeRemoteCreds();
		hideSubgraph(g);
		Iterator i = _nodeStates.values().iterator();
		while(i.hasNext()) {
			NodeState ns = (NodeState)i.next();
			ns.clearState();
		}
		g.resync();
		g.repaint();
	}
	/**
	 * Writes through setInvis, so these changes bypass _batchUpdate and are not part of any
	 * PanelUpdate.
	 */
	private void hideSubgraph(Subgraph sg) {
		Node n;
		Edge e;
		Enumeration nodes = sg.nodeElements();
		Enumeration edges = sg.edgeElements();
		while(nodes.hasMoreElements()) {
			n = (Node)nodes.nextElement();
			setInvis(n);
		}
		while(edges.hasMoreElements()) {
			e = (Edge)edges.nextElement();
			setInvis(e);
		}
	}
	/**
	 * fontstyle is reset together with the style, so an element that is later shown does not keep
	 * an earlier bold.
	 */
	public void setInvis(Element e) {
		e.setAttribute("fontstyle", "normal");
		e.setAttribute("style", "invis");
	}
	public void setLocal(boolean local) {
		_local = local;
	}
	public boolean getLocal() {
		return _local;
	}
}
