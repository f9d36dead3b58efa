/*
 * Holds one link's private slug and confirmation time, filled by LinkListResponse.
 */
package app.api.model;

import java.util.Date;

public class LinkInfo {

	public String privateSlug;
	public Date confirmedAt;

}
