// Stand-in for React Native's Promise: how a bridge method answers JS.
package com.facebook.react.bridge;

/**
 * Fewer reject overloads than React Native's Promise.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
