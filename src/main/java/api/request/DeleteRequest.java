/*
 * Delete request that sends the upload-token and slug body of BaseDeleteRequest unchanged.
 */
package api.request;

public class DeleteRequest extends BaseDeleteRequest {
}
