package unnamed;

/**
 * One row of a FormScreen. Types: 0 text field, 1 password field, 2 label, 4 divider, 5 button,
 * 6 option (a checkbox; value holds its key).
 */
public class FormItem {

    public boolean selectable;
    public boolean checked;
    public String value;
    public int type;
    public String label;

    public FormItem(boolean selectable, String value, int type, String label) {
        this.selectable = selectable;
        this.value = value;
        this.type = type;
        this.label = label;
    }

    public FormItem(boolean selectable, boolean checked, String key, int type, String label) {
        this(selectable, key, type, label);
        this.checked = checked;
    }
}
