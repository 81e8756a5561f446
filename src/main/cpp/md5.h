// MD5 (RFC 1321).
#pragma once

#include <cstddef>
#include <cstdint>
#include <string>

namespace quickmd5 {

class Md5 {
 public:
  Md5();
  void update(const uint8_t* data, size_t length);
  // The digest as 32 lowercase hex digits; the object is spent afterwards.
  std::string hexDigest();

 private:
  void transform(const uint8_t block[64]);

  uint32_t state_[4];
  uint64_t length_ = 0;  // bytes hashed so far
  uint8_t buffer_[64];
};

std::string md5Hex(const std::string& text);

// The MD5 of the file's contents; throws std::runtime_error when it can't be read.
std::string md5FileHex(const std::string& path);

}  // namespace quickmd5
