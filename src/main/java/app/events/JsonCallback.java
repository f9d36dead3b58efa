/*
 * Abstract node with type 1; setTitle does nothing unless a subclass overrides it.
 */
package app.events;

public abstract class JsonCallback extends BaseNode {
    public JsonCallback() {
        super(1);
    }

    public void setTitle(String title) {}
}
