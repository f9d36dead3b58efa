/*
 * Field-less entry that opens the trash screen when it is clicked in the My Files list.
 */
package app.myfiles;

import java.io.Serializable;

public class TrashItem implements Serializable {
}
