/*
 * Declares no fields or methods, so an instance carries no data.
 */
package app.api.model;

public class EmptyResponse {
}
