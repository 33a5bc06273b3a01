package unnamed;

/**
 * An entry of a list the server sends: its label, its data (a link) and a value.
 */
public class ListItem {

    public String label;
    public String data;
    public int value;

    public ListItem(String label, String data, int value) {
        this.label = label;
        this.data = data;
        this.value = value;
    }
}
