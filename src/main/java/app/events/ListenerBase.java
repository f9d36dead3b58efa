/*
 * Abstract BaseObject subclass that always passes 9 to its superclass.
 */
package app.events;

import core.BaseObject;

public abstract class ListenerBase extends BaseObject {
    public ListenerBase() {
        super(9);
    }
}
