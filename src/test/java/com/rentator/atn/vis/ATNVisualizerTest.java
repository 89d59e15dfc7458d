/*
 * Drives ATNVisualizer on examples/medsup.log through its Swing controls, which TestSupport finds
 * by name and type, and disposes each window in finally. One test reads a node's attributes before
 * and after one forward step. Another uses timing to check that pausing and playing again inside
 * one delay leaves a single playback running. The last runs the class in its own JVM with no
 * arguments.
 */
package com.rentator.atn.vis;

import static com.rentator.atn.TestSupport.attr;
import static com.rentator.atn.TestSupport.button;
import static com.rentator.atn.TestSupport.find;
import static org.junit.Assert.assertEquals;

import att.grappa.Graph;
import att.grappa.Node;

import com.rentator.atn.TestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JProgressBar;
import javax.swing.JSpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ATNVisualizerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void steppingShowsADemoNodeWithTheShippedStyles() throws Exception {
    ATNVisualizer vis = new ATNVisualizer("examples/medsup.log", null);
    try {
      // _sides is private and has no getter, so reflection reaches the first side's graph to
      // inspect one node.
      Field sides = ATNVisualizer.class.getDeclaredField("_sides");
      sides.setAccessible(true);
      Object side = ((Object[]) sides.get(vis))[0];
      Method getGraph = side.getClass().getMethod("getGraph");
      getGraph.setAccessible(true);
      Node node = ((Graph) getGraph.invoke(side)).findNodeByName("MedSup: MedSup.discount <- Alice");
      // Before any step the node is hidden; one step must restyle it.
      assertEquals("invis", attr(node, "style"));
      button(vis.getContentPane(), "stepf").doClick();
      assertEquals("filled", attr(node, "style"));
      assertEquals("lightpink", attr(node, "fillcolor"));
      assertEquals("black", attr(node, "color"));
    } finally {
      vis.dispose();
    }
  }

  @Test
  public void pauseAndPlayWithinOneDelayKeepsOneStepPerDelay() throws Exception {
    ATNVisualizer vis = new ATNVisualizer("examples/medsup.log", null);
    try {
      // Sets the delay between playback steps to one second, matching the timings below.
      find(vis.getContentPane(), JSpinner.class).get(0).setValue(1000);
      JProgressBar progress = find(vis.getContentPane(), JProgressBar.class).get(0);
      button(vis.getContentPane(), "play").doClick();
      // Pausing 150 ms into the first delay, then playing again, must stop the first playback
      // rather than leave it running beside the new one.
      Thread.sleep(150);
      button(vis.getContentPane(), "pause").doClick();
      button(vis.getContentPane(), "play").doClick();
      Thread.sleep(1400);
      // Steps at about 0, 0.3 and 1.3 s; the first thread, had it gone on, would add one at 1 s.
      assertEquals(3, progress.getValue());
      button(vis.getContentPane(), "pause").doClick();
    } finally {
      vis.dispose();
    }
  }

  @Test
  public void usageWithoutALog() throws Exception {
    File out = tmp.newFile();
    // runJava returns the child's exit code; with no log argument the program must exit with 1 and
    // write only the usage line to the output file.
    assertEquals(1, TestSupport.runJava(new File("."), out, "com.rentator.atn.vis.ATNVisualizer"));
    assertEquals(Arrays.asList("usage: ATNVisualizer <log file> [<log file>]"),
                 Files.readAllLines(out.toPath()));
  }
}
