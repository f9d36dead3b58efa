package api;

/** A vote for a file: 1 up, -1 down. */
public class VoteRequest {
    public int vote;
    public String fileSlug;
}
