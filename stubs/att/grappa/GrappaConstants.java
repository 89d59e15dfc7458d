package att.grappa;

/**
 * Stand-in for the Grappa graph library, which no registry here serves. The library's shared
 * constants; the project uses none of them, it only implements the interface.
 */
public interface GrappaConstants {
}
