/** Marks a host that takes input for the elements and controls drawn on it (GraphCanvas). */
public interface Interactive {
}
