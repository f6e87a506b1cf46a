/** Marks a component that repaints itself when its elements change (GraphCanvas). */
public interface Repaintable {
}
