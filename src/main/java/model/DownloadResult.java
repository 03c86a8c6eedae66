package model;

/**
 * Outcome of one download: whether a body arrived, the HTTP code and the body text.
 */
public class DownloadResult {
    public boolean success;
    public String errorMessage;
    /**
     * The HTTP status code of the response, e.g. 200.
     */
    public int responseCode;
    public String body;
}
