#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes, res for aapt) and runs Debian's aapt:
# R.java for the app and the libraries' packages, and the resource APK that Robolectric reads.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
pkgs="com.stfalcon.chatkit:com.google.firebase"
resdirs=""
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    abs=$(realpath "$aar")
    (cd "$dir" && unzip -q -o "$abs" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true)
    # aapt2's <id name=".."/> reads as <item type="id" name=".."/> for Debian's aapt
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    # and a layout may name an id that a later view defines
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  # the classes go where javac and the tests find them (again if target/classes was emptied)
  if [ ! -e "$T/classes/.aar-$name" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
    done
    touch "$T/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs="$resdirs -S $dir/res"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $resdirs \
  -A src/main/assets \
  -I "$FRAMEWORK_RES" --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyrotia.audioguide.nuremberg
PROPS
# The sandbox loads android-all before the classpath, and android-all holds a few org.apache.http
# classes of Android's own HttpClient (SSLSocketFactory, HttpParams, ...): mixed with httpclient 4.5
# they break DefaultHttpClient (IncompatibleClassChangeError). The tests' copy of it goes without them.
AA=$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar
if [ ! -e $T/android-all/$(basename $AA) ]; then
  mkdir -p $T/android-all && cp $AA $T/android-all/ && zip -q -d $T/android-all/$(basename $AA) 'org/apache/http/*'
fi
