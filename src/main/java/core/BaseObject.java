package core;

/** Root of the request bodies and event nodes; the type is not kept. */
public class BaseObject {
    public BaseObject(int type) {
    }
}
