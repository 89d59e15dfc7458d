/*
 * Describes a node's arrival or change in the graph, driven by the panel through initialize, apply
 * and undo. initialize creates the Grappa node and its NodeState when the name is new, apply
 * snapshots the state before folding this update in, and undo writes that snapshot back, so undo
 * needs an earlier apply.
 */
package com.rentator.atn;

import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.Node;

public class NodeUpdate extends AbstractUpdate implements Update, VisualizationConstants
{
	private String _name;
	private String _type;
	private String _cluster;
	private String _satisfied;
	private String _processed;
	private boolean _local;
	private NodeState _oldState;
	private boolean _newNode;

	public NodeUpdate(String name, String type, String cluster, String satisfied,
		String processed, int side, boolean local)
	{
		_name = name;
		_type = type;
		_cluster = cluster;
		_satisfied = satisfied;
		_processed = processed;
		_side = side;
		_local = local;
		_newNode = false;
	}

	public String toString()
	{
		return "NodeUpdate: " + _name + " " + _type + " " + _cluster + " " + _satisfied + " "
			+ _processed;
	}
	
	public boolean getLocal()
	{
		return _local;
	}
	
	public int initialize(VisualizationPanel visPanel)
	{
		Graph g = visPanel.getGraph();
		Node n = g.findNodeByName(_name);

		// A new node scores 3, the highest score, whatever its state change; an existing one
		// scores what updateState reports, 0 to 3.
		if (n == null) {
			n = new Node(g, _name);

			NodeState ns = new NodeState(_name, _type);
			ns.updateState(this);
			visPanel.addNodeState(ns);
			_newNode = true;

			return 3;
		} else {
			NodeState ns = visPanel.getNodeState(_name);
			return ns.updateState(this);
		}
	}

	public Element getElement(VisualizationPanel visPanel)
	{
		Graph g = visPanel.getGraph();
		return g.findNodeByName(_name);
	}

	public boolean apply(VisualizationPanel visPanel)
	{
		Graph g = visPanel.getGraph();
		Node n = g.findNodeByName(_name);

		if (n != null) {
			NodeState ns = visPanel.getNodeState(_name);
			// The copy is taken before updateState so undo can return to it; a copy carries no
			// processed flags.
			_oldState = new NodeState(ns);
			ns.updateState(this);
			visPanel.setNodeProperties(n, ns, _local, _newNode);
			return true;
		} else {
			// False when no node with this name is in the graph, for example if initialize has not
			// run.
			return false;
		}
	}

	public void undo(VisualizationPanel visPanel)
	{
		// Throws if apply has never succeeded, since then there is no snapshot.
		if (_oldState == null) throw new RuntimeException();

		Graph g = visPanel.getGraph();
		Node n = g.findNodeByName(_name);

		if (n == null) throw new RuntimeException();

		NodeState ns = visPanel.getNodeState(_name);
		// Restores hidden and satisfied only, including a satisfied value from before a final
		// Satisfied or Failed.
		ns.setHidden(_oldState.getHidden());
		ns.restoreSatisfied(_oldState.getSatisfied());
		visPanel.setNodeProperties(n, _oldState, _local, _newNode);
	}

	public String getName()
	{
		return _name;
	}

	public String getSatisfied()
	{
		return _satisfied;
	}
	
	public String getProcessed()
	{
		return _processed;
	}
	
	public void setNew()
	{
		_newNode = true;
	}
}
