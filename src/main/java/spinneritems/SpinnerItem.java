package spinneritems;

/**
 * An entry of GallatorSpinnerView; its ArrayAdapter shows the title through toString().
 */
public class SpinnerItem {
    public final String title;

    public SpinnerItem(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
