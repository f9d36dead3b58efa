package search;

/**
 * The search text last typed on the homepage, kept by HomepageActivityV3 so a new MyFilesFragment
 * can restore it. The constructor argument is not stored.
 */
public class SearchState {
    public String text;

    public SearchState(int classId) {
    }
}
