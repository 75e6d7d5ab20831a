#!/bin/bash
# Installs what the build and tests need from Debian, unless present: aapt and the framework
# resources (R.java and the resource APK), unzip and zip (the AARs, android-all), Maven, openssl (the backend
# stand-in's certificate) and libsodium (the chat's sealed boxes, loaded through JNA).
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
command -v mvn >/dev/null || need="$need maven"
command -v openssl >/dev/null || need="$need openssl"
command -v zip >/dev/null || need="$need zip"
ldconfig -p | grep -q 'libsodium\.so' || need="$need libsodium23"
[ -z "$need" ] || { apt-get update -qq && apt-get install -y -qq $need >/dev/null; }
