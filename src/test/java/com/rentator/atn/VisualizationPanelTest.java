/*
 * Checks the filtering done by VisualizationPanel.initialize for a side-0 panel, with the
 * atnvis.parser.IgnoreProcessing setting off and on.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class VisualizationPanelTest {
  private static List filter(String ignoreProcessing) {
    Properties properties = new Properties();
    properties.setProperty("atnvis.parser.IgnoreProcessing", ignoreProcessing);
    VisualizationPanel panel = new VisualizationPanel(0, properties);
    // Of the eight updates, the repeated Verifier update for a changes nothing and is dropped in
    // both cases. When processing is ignored the first Verifier update goes too, so 8 becomes 7
    // without the setting and 6 with it. Both side-1 updates for b stay even though the second
    // repeats the first.
    return panel.initialize(Arrays.asList(
      new ClusterUpdate(1, true, true, 0),
      new NodeUpdate("a", "StandardTarget", "cluster1", "Unknown", "Unprocessed", 0, true),
      new NodeUpdate("a", "StandardTarget", "cluster1", "Unknown", "Verifier", 0, true),
      new NodeUpdate("a", "StandardTarget", "cluster1", "Unknown", "Verifier", 0, true),
      new NodeUpdate("b", "StandardTarget", "cluster1", "Unknown", "Unprocessed", 1, false),
      new NodeUpdate("b", "StandardTarget", "cluster1", "Unknown", "Unprocessed", 1, false),
      new NodeUpdate("a", "StandardTarget", "cluster1", "Satisfied", "Verifier", 0, true),
      new ClusterUpdate(1, false, true, 0)));
  }

  /**
   * Own updates stay when they change the state enough; the other side's stay untouched.
   */
  @Test
  public void initializeKeepsChangingUpdatesAndTheOtherSide() {
    List all = filter("false");
    assertEquals(7, all.size());
    List ignoring = filter("true");
    assertEquals(6, ignoring.size());
    assertEquals("Satisfied", ((NodeUpdate) ignoring.get(4)).getSatisfied());
    assertEquals(1, ((Update) ignoring.get(2)).getSide());
  }
}
