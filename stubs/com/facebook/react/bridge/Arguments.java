/*
 * Stand-in for React Native's com.facebook.react.bridge.Arguments, whose createMap() makes a
 * native map through React Native's Android library, which the JVM can't load. This one hands
 * out react-android's own JavaOnlyMap. It takes the place of the real class in target/classes.
 */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
