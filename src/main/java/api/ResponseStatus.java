/*
 * Gson maps the answer's status text onto these constant names.
 */
package api;

/** The statuses the server answers. */
public enum ResponseStatus {
    SUCCESS, FAIL, NOTLOGIN
}
