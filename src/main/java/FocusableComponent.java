/** Marks an element that hands the canvas focus on to the component it embeds. */
public interface FocusableComponent {
}
