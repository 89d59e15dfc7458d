/*
 * Checks PropertyLogParser on the example logs and on small logs written to temporary files. It
 * covers the order of cluster, node and edge updates, how the updates of two logs interleave, how
 * state values are normalized, and the error raised for a node entry without a name. The parser is
 * given a Visualization window, so one window is opened for the class and disposed after all
 * tests.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyLogParserTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Visualization vis;

  @BeforeClass
  public static void openWindow() {
    // One window serves every test; the parser is handed it on each parse call.
    vis = new Visualization("examples/medsup.log", null);
  }

  @AfterClass
  public static void closeWindow() {
    vis.dispose();
  }

  /**
   * Side, then for a cluster: < start or > end, its number, L local or R remote; N node, E edge.
   */
  private static String describe(List updates) {
    StringBuilder sb = new StringBuilder();
    for (Iterator i = updates.iterator(); i.hasNext();) {
      Update u = (Update) i.next();
      sb.append(u.getSide());
      if (u instanceof ClusterUpdate) {
        ClusterUpdate c = (ClusterUpdate) u;
        sb.append(c.getStart() ? "<" : ">").append(c.getCluster()).append(c.getLocal() ? "L" : "R");
      } else {
        sb.append(u instanceof NodeUpdate ? "N" : "E");
      }
      if (i.hasNext()) sb.append(' ');
    }
    return sb.toString();
  }

  private static String log(String... lines) throws Exception {
    File f = tmp.newFile();
    // Each argument becomes one line of the log file.
    Files.write(f.toPath(), Arrays.asList(lines));
    return f.getPath();
  }

  @Test
  public void initUpdateOpensClusterTwoAndLeavesItOpen() {
    // The first 0<2L and its node are never closed; only the second opening of cluster 2 gets the
    // 0>2L.
    assertEquals("0<2L 0N 0<2L 0E 0E 0>2L 0<3R 0E 0E 0N 0>3R 0<4L 0E 0N 0>4L 0<5R 0E 0N 0N 0N 0>5R",
      describe(new PropertyLogParser().parse(vis, "examples/medsup.log", null)));
  }

  @Test
  public void logStartingLocallyLeadsAndSidesAlternateAtLocalClusterEnds() {
    // With two logs, each cluster end is preceded by the other side's next cluster start, such as
    // 1<1R just before 0>2L and 0<3R just before 1>2L.
    assertEquals("0<2L 0N 0<2L 0E 0E 1<1R 0>2L 1N 1E 1E 1>1R 1<2L 1E 1E 1N 0<3R 1>2L 0E 0E 0N"
      + " 0>3R 0<4L 0E 0N 1<3R 0>4L 1E 1N 1>3R 1<4L 1E 1N 1N 1N 0<5R 1>4L 0E 0N 0N 0N 0>5R",
      describe(new PropertyLogParser().parse(vis, "examples/medsup.log", "examples/alice.log")));
    // Alice's log starts with a remote update, so MedSup's log leads from side 1.
    assertEquals("1<2L 1N 1<2L 1E 1E 0<1R 1>2L 0N 0E 0E 0>1R 0<2L 0E 0E 0N 1<3R 0>2L 1E 1E 1N"
      + " 1>3R 1<4L 1E 1N 0<3R 1>4L 0E 0N 0>3R 0<4L 0E 0N 0N 0N 1<5R 0>4L 1E 1N 1N 1N 1>5R",
      describe(new PropertyLogParser().parse(vis, "examples/alice.log", "examples/medsup.log")));
  }

  @Test
  public void mapsSatisfiedAndProcessingValues() throws Exception {
    // Satisfied and processing values are matched regardless of case, so SATISFIED becomes
    // Satisfied and opponent Opponent; unsatisfied becomes Failed, an unknown word such as partly
    // is kept as written, and a missing processing key gives Unprocessed.
    List updates = new PropertyLogParser().parse(vis, log(
      "update.1.location=local",
      "update.1.1.type=node", "update.1.1.name=a", "update.1.1.satisfied=SATISFIED",
      "update.1.1.processing=VERIFIER",
      "update.1.2.type=node", "update.1.2.name=b", "update.1.2.satisfied=unsatisfied",
      "update.1.3.type=node", "update.1.3.name=c", "update.1.3.satisfied=partly",
      "update.1.3.processing=opponent",
      "update.1.4.type=edge", "update.1.4.edgeType=Implication", "update.1.4.parentName=a",
      "update.1.4.childName=d", "update.1.4.childSatisfied=failed",
      "update.1.4.childProcessing=Fully", "update.1.4.evidence.1=x", "update.1.4.evidence.2=y",
      "update.1.5.type=edge", "update.1.5.edgeType=Control", "update.1.5.parentName=a",
      "update.1.5.childName=e", "update.1.5.childType=TrivialTarget"), null);
    // Index 0 is the cluster start made from update.1.location, so the five entries follow at
    // indexes 1 to 5.
    NodeUpdate a = (NodeUpdate) updates.get(1);
    NodeUpdate b = (NodeUpdate) updates.get(2);
    NodeUpdate c = (NodeUpdate) updates.get(3);
    assertEquals(Arrays.asList("Satisfied", "Verifier"), Arrays.asList(a.getSatisfied(), a.getProcessed()));
    assertEquals(Arrays.asList("Failed", "Unprocessed"), Arrays.asList(b.getSatisfied(), b.getProcessed()));
    assertEquals(Arrays.asList("partly", "Opponent"), Arrays.asList(c.getSatisfied(), c.getProcessed()));
    EdgeUpdate d = (EdgeUpdate) updates.get(4);
    // Numbered evidence keys come back as a list in key order.
    assertEquals(Arrays.asList("x", "y"), d.getEvidence());
    assertEquals("d", d.getChildName());
    EdgeUpdate e = (EdgeUpdate) updates.get(5);
    assertEquals("Control", e.getType());
    // An edge with no evidence keys gets an empty list.
    assertEquals(0, e.getEvidence().size());
    // The child states travel inside the edge updates; a trivial target counts as satisfied.
    VisualizationPanel panel = new VisualizationPanel(0, new java.util.Properties());
    // initialize returns the updates that remain after filtering, and only those are applied in
    // order to build the node states.
    for (Object u : panel.initialize(updates)) panel.apply((Update) u);
    assertEquals("Failed", panel.getNodeState("d").getSatisfied());
    assertEquals("Fully", panel.getNodeState("d").getProcessed());
    // Node e has no satisfied key; its TrivialTarget child type alone makes it Satisfied.
    assertEquals("Satisfied", panel.getNodeState("e").getSatisfied());
  }

  @Test
  public void nodeEntryWithoutNameThrowsWithItsKeyPrefix() throws Exception {
    String log = log("update.1.location=local", "update.1.1.type=node", "update.1.1.name=a",
                     "update.1.2.type=node", "update.1.2.satisfied=satisfied");
    try {
      new PropertyLogParser().parse(vis, log, null);
      fail("a node entry without a name was read");
    } catch (RuntimeException e) {
      // The message is exactly the key prefix of the bad entry, which points at the entry in the
      // log.
      assertEquals("update.1.2.", e.getMessage());
    }
  }
}
