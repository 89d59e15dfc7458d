/*
 * Checks that a BatchUpdate holding two changes to one attribute shows the last new value after
 * apply and the first change's old value after undo, which holds only when the changes are undone
 * last first.
 */
package com.rentator.atn;

import static com.rentator.atn.TestSupport.attr;
import static org.junit.Assert.assertEquals;

import att.grappa.Graph;
import att.grappa.Node;

import org.junit.Test;

public class BatchUpdateTest {
  @Test
  public void undoLeavesTheValueFromBeforeTheBatch() {
    Node n = new Node(new Graph("g"), "n");
    n.setAttribute("color", "black");
    BatchUpdate batch = new BatchUpdate();
    batch.addElementAttribute(new ElementAttribute(n, "color", "red", "black"));
    batch.addElementAttribute(new ElementAttribute(n, "color", "blue", "red"));
    batch.apply();
    assertEquals("blue", attr(n, "color"));
    batch.undo();
    assertEquals("black", attr(n, "color"));
  }
}
