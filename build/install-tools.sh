#!/bin/bash
# Installs Debian's aapt and framework resources (R.java and the resource APK), unless present.
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
command -v mvn >/dev/null || { apt-get update -qq && apt-get install -y -qq maven >/dev/null; }
# libsodium for the chat's sealed boxes (lazysodium loads it through JNA, on x86 and Arm alike).
ldconfig -p | grep -q 'libsodium\.so' || { apt-get update -qq && apt-get install -y -qq libsodium23 >/dev/null; }
