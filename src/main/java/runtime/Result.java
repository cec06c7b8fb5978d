/*
 * Returns the exception held by a Failure, or null for any other value, including null.
 */
package runtime;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Throwable exceptionOrNull(Object arg) {
        return (arg instanceof Failure) ? ((Failure) arg).exception : null;
    }
}
