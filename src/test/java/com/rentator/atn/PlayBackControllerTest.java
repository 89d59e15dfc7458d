/*
 * Drives PlayBackController through its Observer entry point with command strings and records each
 * notification. It sends the update it plays, CLEAR when it resets and pause when playing stops.
 * Two empty PanelUpdates and a delay of 0 keep the expected sequences short and playback fast.
 */
package com.rentator.atn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class PlayBackControllerTest {
  private PanelUpdate first;
  private PanelUpdate second;
  private PlayBackController pbc;
  /**
   * Synchronized because during play the notifications arrive on another thread while the test
   * reads the list.
   */
  private final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

  @Before
  public void setUp() {
    first = new PanelUpdate(new BatchGraphUpdate(), 0, 0, null, true, false, true);
    second = new PanelUpdate(new BatchGraphUpdate(), 0, 0, null, true, false, true);
    Properties properties = new Properties();
    properties.setProperty("atnvis.defaultDelay", "0");
    pbc = new PlayBackController(Arrays.asList(first, second), properties);
    pbc.addObserver(new Observer() {
      public void update(Observable o, Object arg) {
        sent.add(arg);
      }
    });
  }

  @Test
  public void stepPastTheEndClearsBeforeReplaying() {
    // Four steps over two updates: the third finds the end and clears, and the fourth plays the
    // first update again, leaving the index at 1.
    for (int i = 0; i < 4; i++) pbc.update(null, "stepf");
    assertEquals(Arrays.asList(first, second, "CLEAR", first), sent);
    assertEquals(1, pbc.getIndex());
  }

  @Test
  public void stepBackUndoesAndAtTheStartFastForwards() {
    pbc.update(null, "stepf");
    // Stepping back sends the same update again, marked for undo.
    pbc.update(null, "stepb");
    assertEquals(Arrays.asList(first, first), sent);
    assertTrue(first._undo);
    // At index 0, stepping back runs forward to the end instead, replaying both updates with the
    // undo mark cleared.
    pbc.update(null, "stepb");
    assertEquals(Arrays.asList(first, first, first, second), sent);
    assertFalse(first._undo);
    assertEquals(2, pbc.getIndex());
  }

  @Test
  public void playWithoutLoopStopsAfterClearingAtTheEnd() throws Exception {
    // Boolean.FALSE turns looping off before play starts.
    pbc.update(null, Boolean.FALSE);
    pbc.update(null, "play");
    for (int i = 0; i < 100 && sent.size() < 4; i++) Thread.sleep(50);
    // The extra wait lets any further notification arrive, so a run that kept playing past the
    // clear would fail the check.
    Thread.sleep(300);
    assertEquals(Arrays.asList(first, second, "pause", "CLEAR"), sent);
  }
}
