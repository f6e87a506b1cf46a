/** The look a Collector paints with; null stands for the default look. */
public class Theme {
}
