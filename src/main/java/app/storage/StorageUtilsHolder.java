/*
 * Declares an empty class with no fields, methods or behavior.
 */
package app.storage;

public class StorageUtilsHolder {
}
