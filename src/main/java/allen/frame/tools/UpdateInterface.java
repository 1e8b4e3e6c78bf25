/*
 * Receives the AppDialog so it can report progress and close it.
 */
package allen.frame.tools;

/** Called off the main thread when the user chooses to update. */
public interface UpdateInterface {
    void downLoad(AppDialog dialog);
}
