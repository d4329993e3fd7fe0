/*
 * Generic single-method callback that hands back one result of type T; it is Serializable.
 */
package com.bravivio.androidsdk.callbacks;

import java.io.Serializable;

public interface ResultListener<T> extends Serializable {
    void callback(T result);
}
