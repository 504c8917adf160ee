/*
 * Holds the server's JSON answer, which ImageUploader fills through Gson by field name; it has
 * only getters.
 */
package api;

/** The server's answer, read from its JSON. */
public class Response {
    private ResponseStatus status;
    private String message;
    private String errorMessage;

    public ResponseStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
