/** Marks a component that hosts GraphElements (GraphCanvas). */
public interface ItemHost {
}
