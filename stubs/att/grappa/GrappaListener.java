package att.grappa;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. Gives the tooltip that a
 * GrappaPanel shows for the element under the mouse.
 */
public interface GrappaListener {
  /**
   * @param elem the drawn node or edge under the mouse
   * @return the tooltip text, or null for none
   */
  String grappaTip(Element elem);
}
