/** Marks a focused text element whose text the canvas hands on without filtering it. */
public interface TextItem {
}
