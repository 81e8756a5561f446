// QuickMd5Module's native side: initialize() installs the module's JSI functions on the global
// object of the JavaScript runtime behind the handle, as global.QuickMd5:
//   QuickMd5.md5(text)     the MD5 of the string's UTF-8 bytes, as lowercase hex
//   QuickMd5.fileMd5(path) the MD5 of a file; a relative path is taken under the app's files dir
#include <jni.h>
#include <jsi/jsi.h>

#include <stdexcept>
#include <string>

#include "md5.h"

using namespace facebook;

namespace {

std::string stringArgument(jsi::Runtime& runtime, const jsi::Value* arguments, size_t count) {
  if (count < 1 || !arguments[0].isString()) {
    throw std::invalid_argument("QuickMd5: a string argument is expected");
  }
  return arguments[0].getString(runtime).utf8(runtime);
}

void setFunction(jsi::Runtime& runtime, jsi::Object& module, const char* name,
                 jsi::HostFunctionType function) {
  module.setProperty(runtime, name,
                     jsi::Function::createFromHostFunction(
                         runtime, jsi::PropNameID::forAscii(runtime, name), 1, std::move(function)));
}

void install(jsi::Runtime& runtime, const std::string& docDir) {
  jsi::Object module(runtime);
  setFunction(runtime, module, "md5",
              [](jsi::Runtime& rt, const jsi::Value&, const jsi::Value* args, size_t count) {
                return jsi::Value(rt, jsi::String::createFromUtf8(
                                          rt, quickmd5::md5Hex(stringArgument(rt, args, count))));
              });
  setFunction(runtime, module, "fileMd5",
              [docDir](jsi::Runtime& rt, const jsi::Value&, const jsi::Value* args, size_t count) {
                std::string path = stringArgument(rt, args, count);
                if (path.empty() || path[0] != '/') {
                  path = docDir + "/" + path;
                }
                return jsi::Value(rt, jsi::String::createFromUtf8(rt, quickmd5::md5FileHex(path)));
              });
  runtime.global().setProperty(runtime, "QuickMd5", module);
}

}  // namespace

extern "C" JNIEXPORT void JNICALL Java_com_calnovel_QuickMd5Module_initialize(
    JNIEnv* env, jclass, jlong jsContextHandle, jstring docDir) {
  auto* runtime = reinterpret_cast<jsi::Runtime*>(jsContextHandle);
  if (runtime == nullptr) {
    return;
  }
  const char* chars = env->GetStringUTFChars(docDir, nullptr);
  std::string dir(chars);
  env->ReleaseStringUTFChars(docDir, chars);
  install(*runtime, dir);
}
