package com.rentator.atn;

import att.grappa.Edge;
import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.Node;

import java.util.Collection;
import java.util.Enumeration;

public class EdgeUpdate extends AbstractUpdate implements Update, VisualizationConstants
{
	private String _parentNodeName;
	private NodeUpdate _childNode;
	private String _type;
	private Collection _evidence;
	private boolean _local;

	public EdgeUpdate(String parentNodeName, NodeUpdate childNode, String type, boolean local,
		Collection evidence, int side)
	{
		_parentNodeName = parentNodeName;
		_childNode = childNode;
		_type = type;
		_local = local;
		_evidence = evidence;
		_side = side;
	}

	/**
	 * The child node is created first so it can be found by name. The parent must already exist;
	 * otherwise this throws with the missing name or names. The score is always 3.
	 */
	public int initialize(VisualizationPanel visPanel)
	{
		Graph graph = visPanel.getGraph();

		// Create the child node if it isn't in the graph yet
		_childNode.initialize(visPanel);
		
		Node n1 = graph.findNodeByName(_parentNodeName);
		Node n2 = graph.findNodeByName(_childNode.getName());

		if (n1 != null && n2 != null) {
			new Edge(graph, n1, n2);
		} else {
			if (n1 == null && n2 == null) throw new RuntimeException(_parentNodeName + " === " +
				_childNode.getName());
			if (n1 == null) throw new RuntimeException(_parentNodeName);
			if (n2 == null) throw new RuntimeException(_childNode.getName());
		}

		// Local credentials are added at initialization, while non-local ones are added only when
		// apply runs.
		if (_local) visPanel.addCredentials(_evidence, _local);
		return 3;
	}

	public Collection getEvidence()
	{
		return _evidence;
	}

	public boolean getLocal()
	{
		return _local;
	}
	
	public String getType()
	{
		return _type;
	}
	
	/**
	 * Requires initialize to have run, so that both nodes exist and the edge can be found.
	 */
	public boolean apply(VisualizationPanel visPanel)
	{
		Graph graph = visPanel.getGraph();
		Node n1 = graph.findNodeByName(_parentNodeName);
		Node n2 = graph.findNodeByName(_childNode.getName());
		Edge e = getEdgeBetween(graph, n1, n2);

			visPanel.setEdgeProperties(e, _type, _local);
			visPanel.clearSelection();

			// The child is marked new before its apply so its properties are set as for a new
			// node.
			_childNode.setNew();
			_childNode.apply(visPanel);

			// If should be visible by player
			// Then add to credentials to the graph
			if (!_local) {
				visPanel.addCredentials(_evidence, _local);
			}
			visPanel.highlightCredentials(_evidence, _local);

			return true;
	}
	
	public void undo(VisualizationPanel visPanel)
	{
		Graph graph = visPanel.getGraph();
		Node n1 = graph.findNodeByName(_parentNodeName);
		Node n2 = graph.findNodeByName(_childNode.getName());
		Edge e = getEdgeBetween(graph, n1, n2);

		_childNode.undo(visPanel);

		// Visibility is chosen from the panel's current local mode, not from _local: shadowed in
		// the global view, invisible in the local view.
		if (!visPanel.getLocal()) {
			visPanel.setShadow(e);
		} else {
			visPanel.setInvis(e);
		}
	}

	public Element getElement(VisualizationPanel visPanel)
	{
		Graph graph = visPanel.getGraph();
		Node n1 = graph.findNodeByName(_parentNodeName);
		Node n2 = graph.findNodeByName(_childNode.getName());	
		return getEdgeBetween(graph, n1, n2);
	}
	
	public Node getChild(VisualizationPanel visPanel)
	{
		Graph graph = visPanel.getGraph();
		return graph.findNodeByName(_childNode.getName());
	}
	
	public String getChildName()
	{
		return _childNode.getName();
	}
	
	/**
	 * Return an edge between two nodes
	 *
	 * @param g the <tt>Graph</tt> containing the nodes
	 * @param parent the parent node, the edge's tail
	 * @param child the child node, the edge's head
	 * @return the edge from parent to child
	 */
	private Edge getEdgeBetween(Graph g, Node parent, Node child)
	{
		// Returns null when no edge matches.
		Enumeration edges = parent.edgeElements();
		while(edges.hasMoreElements()) {
			Edge e = (Edge)edges.nextElement();
			Node edgeHead = e.getHead();
			Node edgeTail = e.getTail();
			if (edgeTail.getName().equals(parent.getName()) && edgeHead.getName().equals(child.getName())) return e;
		}
		
		return null;
	}
}
