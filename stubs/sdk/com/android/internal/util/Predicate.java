/*
 * Stand-in for the host: Fresco 0.8.1 needs this interface of the platform, which Android SDK 35 no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
