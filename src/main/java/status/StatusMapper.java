package status;

/** Maps FolderRequest's numeric file status to the list's {@code status} parameter. */
public class StatusMapper {
    public static String toParam(int status) {
        switch (status) {
            case 1:
                return "active";
            case 2:
                return "trashed";
            default:
                return "all";
        }
    }
}
