/*
 * Abstract node constructed with type 0, a value that BaseNode ignores.
 */
package app.events;

public abstract class JsonArrayCallback extends BaseNode {
    public JsonArrayCallback() {
        super(0);
    }
}
