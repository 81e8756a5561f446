// Host code for the examples and tests, not project code: the JNI of example.JavaScriptRuntime.
// create() makes React Native's JSI runtime over JavaScriptCore and gives its jsi::Runtime pointer,
// which React Native hands to modules through JavaScriptContextHolder; evaluate() runs a script in
// it and gives the result as text, or throws a JavaScript error as a Java RuntimeException.
#include <jni.h>
#include <JSCRuntime.h>

#include <memory>
#include <string>

using namespace facebook;

extern "C" JNIEXPORT jlong JNICALL Java_example_JavaScriptRuntime_create(JNIEnv*, jclass) {
  return reinterpret_cast<jlong>(jsc::makeJSCRuntime().release());
}

extern "C" JNIEXPORT jstring JNICALL Java_example_JavaScriptRuntime_evaluate(
    JNIEnv* env, jclass, jlong pointer, jstring script) {
  auto& runtime = *reinterpret_cast<jsi::Runtime*>(pointer);
  const char* chars = env->GetStringUTFChars(script, nullptr);
  auto code = std::make_shared<jsi::StringBuffer>(chars);
  env->ReleaseStringUTFChars(script, chars);
  try {
    jsi::Value result = runtime.evaluateJavaScript(code, "script");
    return env->NewStringUTF(result.toString(runtime).utf8(runtime).c_str());
  } catch (const jsi::JSError& error) {
    env->ThrowNew(env->FindClass("java/lang/RuntimeException"), error.getMessage().c_str());
    return nullptr;
  }
}
