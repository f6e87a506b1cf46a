/** The owner a text editor reports to (EditorField.setSource). */
public interface ContextHolder {
}
