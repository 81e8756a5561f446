package example;

/**
 * Host code, not project code: the app's JavaScript runtime, React Native's JSI runtime over
 * JavaScriptCore, built into libjschost from examples/native. Scripts are given as Java strings
 * (characters of the Basic Multilingual Plane: JNI passes them as modified UTF-8).
 */
public final class JavaScriptRuntime {
    static {
        // Runs once, when the class is first used, so the native methods exist before the pointer
        // field's initialiser calls create().
        System.loadLibrary("jschost");
    }

    /** The runtime's jsi::Runtime pointer, as React Native's JavaScriptContextHolder holds it. */
    public final long pointer = create();

    /** The script's result as text; a JavaScript error is thrown with its message. */
    public String evaluate(String script) {
        return evaluate(pointer, script);
    }

    private static native long create();

    /**
     * Takes the pointer that create() returned.
     */
    private static native String evaluate(long runtime, String script);
}
