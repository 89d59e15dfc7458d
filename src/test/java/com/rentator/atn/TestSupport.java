package com.rentator.atn;

import att.grappa.Element;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Finds Swing components in a window and reads graph attributes, for the tests.
 */
public class TestSupport {
  /**
   * Every component of the given type inside c, in layout order.
   */
  public static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(find((Container) child, type));
    }
    return found;
  }

  /**
   * The button or check box inside c with the given action command.
   */
  public static AbstractButton button(Container c, String command) {
    for (AbstractButton b : find(c, AbstractButton.class)) {
      if (command.equals(b.getActionCommand())) return b;
    }
    throw new AssertionError("no button " + command);
  }

  /**
   * The value of an attribute of a graph element, as text, or null.
   */
  public static String attr(Element e, String name) {
    for (Object pair : Collections.list(e.getAttributePairs())) {
      if (pair.toString().startsWith(name + "=")) return pair.toString().substring(name.length() + 1);
    }
    return null;
  }

  /**
   * Runs a main class of this build in a new JVM and returns its exit status; its output goes
   * to the file out.
   */
  public static int runJava(File dir, File out, String... args) throws Exception {
    List<String> command = new ArrayList<String>();
    command.add(System.getProperty("java.home") + "/bin/java");
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    Collections.addAll(command, args);
    Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
      .redirectOutput(out).start();
    return p.waitFor();
  }
}
