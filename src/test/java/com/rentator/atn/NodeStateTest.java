/*
 * Checks NodeState's change scores: 2 for a new satisfied value, 1 for a new processed flag, 0
 * otherwise. Satisfied or Failed stays fixed until clearState resets the node to Unknown and
 * hidden, after which a new value scores 2 again.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeStateTest {
  private static NodeUpdate update(String satisfied, String processed) {
    // Every update names the same node, type and cluster, for side 0 and local; only the satisfied
    // and processed values vary.
    return new NodeUpdate("n", "StandardTarget", "cluster1", satisfied, processed, 0, true);
  }

  @Test
  public void satisfiedAndFailedAreFinalUntilCleared() {
    NodeState ns = new NodeState("n", "StandardTarget");
    assertEquals(2, ns.setSatisfied("Failed"));
    assertEquals(0, ns.setSatisfied("Satisfied"));
    assertEquals("Failed", ns.getSatisfied());
    ns.clearState();
    assertEquals("Unknown", ns.getSatisfied());
    assertTrue(ns.getHidden());
    assertEquals(2, ns.setSatisfied("Satisfied"));
  }

  @Test
  public void updateScoresTwoForSatisfiedAndOneForANewProcessedFlag() {
    NodeState ns = new NodeState("n", "StandardTarget");
    // The lowercase satisfied value scores only the 1 of the new Opponent flag, and the node's
    // first update makes it visible.
    assertEquals(1, ns.updateState(update("unknown", "Opponent")));
    assertFalse(ns.getHidden());
    assertEquals(0, ns.updateState(update("Unknown", "Opponent")));
    assertEquals(1, ns.updateState(update("Unknown", "Fully")));
    assertEquals("Fully", ns.getProcessed());
    assertEquals(2, ns.updateState(update("Satisfied", "Verifier")));
    // Satisfied is already set and Unprocessed scores nothing, so this update adds 0.
    assertEquals(0, ns.updateState(update("Unknown", "Unprocessed")));
  }

  @Test
  public void aMissingSatisfiedValueCountsAsUnknown() {
    NodeState ns = new NodeState("n", "StandardTarget");
    assertEquals(1, ns.updateState(update(null, "Opponent")));
    assertEquals("Unknown", ns.getSatisfied());
  }
}
