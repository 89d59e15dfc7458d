package com.rentator.atn;

import att.grappa.Edge;
import att.grappa.Graph;
import att.grappa.GrappaPanel;
import att.grappa.GrappaSupport;
import att.grappa.Node;
import att.grappa.Subgraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Standalone demo that builds a small two-cluster graph in a Grappa panel and lays it out with the
 * external dot program.
 */
public class Test extends JFrame {

  private GrappaPanel _grappaPanel;
  private Graph _graph;
  private Subgraph[] _subgraphs;

  public Test() {
    
    // Add window listener
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent we) {
	  Window w = we.getWindow();
	  w.setVisible(false);
	  w.dispose();
	  // Closing the window ends the whole process.
	  System.exit(0);
	}
      });
    
    // Create new graph
    _graph = new Graph("Trust Negotiation Graph: ");
    
    // Create the Grappa Panel Widget
    _grappaPanel = new GrappaPanel(_graph);
    _grappaPanel.setScaleToFit(false);
    // You may want to customize an already created panel using the setX() methods.
    
    // Add the GrappaPanel widget to a scrollpane and show the scrollpane
    JScrollPane jsp = new JScrollPane();
    jsp.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    jsp.getViewport().setBackground(Color.white);
    jsp.setViewportView(_grappaPanel);
    
    // Display the JScrollPane
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(jsp, BorderLayout.CENTER);
    setSize(500, 500);
    
    // create subgraphs for shaded background
    _subgraphs = new Subgraph[2];
    // Subgraph names starting with "cluster" are drawn by dot as boxed clusters.
    _subgraphs[0] = new Subgraph(_graph,"cluster 0");
    _subgraphs[1] = new Subgraph(_graph,"cluster 1");
    
    // create nodes
    Node n1 = new Node(_subgraphs[0],"node1");
    Node n2 = new Node(_subgraphs[0],"node2");
  		
    Node n3 = new Node(_subgraphs[1],"node3");
    Node n4 = new Node(_subgraphs[1],"node4");
    Node n5 = new Node(_subgraphs[1],"node5");

    // create edges
    Edge e = new Edge(_subgraphs[0],n1,n2);
    // This edge joins nodes in different clusters but belongs to cluster 0.
    Edge e2 = new Edge(_subgraphs[0],n2,n3);
			  
    Edge e3 = new Edge(_subgraphs[1],n3,n4);
    Edge e4 = new Edge(_subgraphs[1],n3,n5);
    Edge e5 = new Edge(_subgraphs[1],n5,n4);

    // change styles for edges
    e.setAttribute("style","bold,solid,filled");
    e2.setAttribute("style","solid");

    // Now layout the graph
    formatGraph(_graph);

    // retrieve the subgraph object cluster 0
    Subgraph sg = _graph.findSubgraphByName("cluster 0"); 

    sg.setAttribute("color","red"); 
    sg.setAttribute("style","dotted"); 
    sg.setAttribute("label","this is a cluster");

    // retrieve the node object from the graph
    Node n = _graph.findNodeByName("node1"); 

    // change node attributes
    n.setAttribute("style","filled");
    n.setAttribute("color","green"); 
    n.setAttribute("bgcolor","blue");
    n.setAttribute("fillcolor","red");

    // retrieve the node object from the graph
    n = _graph.findNodeByName("node2"); 

    // change node attributes
    n.setAttribute("style","solid");
    n.setAttribute("color","black"); 

    // retrieve the subgraph object cluster 1
    sg = _graph.findSubgraphByName("cluster 1"); 

    // change the sg
    sg.setAttribute("style","dotted"); 
    sg.setAttribute("fillcolor","white");
    sg.setAttribute("color","white");
    sg.setAttribute("bgcolor","white");
  
    // Display the frame
    show();
  }

  public static void main(String[] args) {
    // The constructor shows the frame, and the open window keeps the process running after main
    // returns.
    new Test();
  }
    
  /**
   * Get GRAPPA to display a graph
   */
  private void formatGraph(Graph g) {
    Process formater = null;
    try {
      // The dot program must be on the search path. If it can't start, the exception is printed
      // and the graph stays without a layout.
      formater = Runtime.getRuntime().exec("dot");
      GrappaSupport.filterGraph(g, formater);
      g.repaint();
    } catch(Exception e){
      e.printStackTrace();
    } finally {
      // The dot process is ended once filterGraph has read the laid-out graph back, or failed.
      if (formater != null) formater.destroy();
    }
  }
}
