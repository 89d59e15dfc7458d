package att.grappa;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. A named attribute value,
 * set on an element with Element.setAttribute(Attribute).
 */
public class Attribute {
  private final String name;
  private final Object value;

  /**
   * @param elementType the kind of element the attribute is meant for (1 for a node); the
   * element it is set on decides where it goes
   */
  public Attribute(int elementType, String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
