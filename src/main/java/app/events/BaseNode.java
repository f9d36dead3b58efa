/*
 * BaseObject subclass whose constructor ignores type and always passes 9 upward.
 */
package app.events;

import core.BaseObject;

public class BaseNode extends BaseObject {
    public BaseNode(int type) {
        super(9);
    }
}
