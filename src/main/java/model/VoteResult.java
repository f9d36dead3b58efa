package model;

/** The server's answer to a vote: how much the file's like count changed. */
public class VoteResult {
    public int change;
}
