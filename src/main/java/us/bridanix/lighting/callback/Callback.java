/*
 * Generic listener receiving either a typed response or an error.
 */
package us.bridanix.lighting.callback;

public interface Callback<T> {
    void onSuccess(T response);
    void onError(Throwable t);
}
