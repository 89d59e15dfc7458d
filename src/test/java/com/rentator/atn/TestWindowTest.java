/*
 * Opens the small graph window and reads its private _graph by reflection. All ten nodes and edges
 * must have a pos attribute and the cluster a bb attribute, which shows the graph was laid out.
 * The cluster's colour and label and node1's colours are checked as well. The window is disposed
 * even when an assertion fails.
 */
package com.rentator.atn;

import static com.rentator.atn.TestSupport.attr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import att.grappa.Element;
import att.grappa.Graph;
import att.grappa.Subgraph;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The small graph window, com.rentator.atn.Test.
 */
public class TestWindowTest {
  @org.junit.Test
  public void buildsALaidOutTwoClusterGraph() throws Exception {
    Test window = new Test();
    try {
      // The field is read by its name, so renaming it breaks this test.
      Field field = Test.class.getDeclaredField("_graph");
      field.setAccessible(true);
      Graph graph = (Graph) field.get(window);
      List<Element> elements = new ArrayList<Element>();
      elements.addAll(Collections.list((Enumeration<Element>) graph.nodeElements()));
      elements.addAll(Collections.list((Enumeration<Element>) graph.edgeElements()));
      assertEquals(10, elements.size());
      for (Element e : elements) assertNotNull(e.getName(), attr(e, "pos"));
      Subgraph cluster = graph.findSubgraphByName("cluster 0");
      assertNotNull(attr(cluster, "bb"));
      assertEquals("red", attr(cluster, "color"));
      assertEquals("this is a cluster", attr(cluster, "label"));
      assertEquals("red", attr(graph.findNodeByName("node1"), "fillcolor"));
      assertEquals("green", attr(graph.findNodeByName("node1"), "color"));
    } finally {
      window.dispose();
    }
  }
}
