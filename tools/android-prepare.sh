#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (pom.xml): what the Android Gradle plugin would do here.
#  - unpacks every AAR (target/aars, copied there by maven-dependency-plugin) and puts its classes on the class path
#  - runs Debian's aapt over src/main/res and the AARs' res/: the resource APK Robolectric reads and every R class
#  - writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
B=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "android-prepare: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
GEN=$B/generated-sources/r
mkdir -p "$GEN" "$B/classes" "$B/aar-done" "$B/aar-res" "$B/test-classes/com/android/tools"

res_args=(-S "$ROOT/src/main/res")
packages=()
for a in "$B"/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$B/aar/$n/
  if [ ! -e "$B/aar-done/$n" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -d "$B/classes" -x 'META-INF/MANIFEST.MF'
    done
    if [ -d "${d}res" ]; then
      rm -rf "$B/aar-res/$n" && cp -r "${d}res" "$B/aar-res/$n"
      # aapt 1 does not know <id name="x"/> in values files
      find "$B/aar-res/$n" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    touch "$B/aar-done/$n"
  fi
  if [ -d "$B/aar-res/$n" ] && [ -n "$(ls -A "$B/aar-res/$n")" ]; then
    res_args+=(-S "$B/aar-res/$n")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
packages+=(com.jaldevo.library)
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$ROOT/src/main/assets" \
  -I "$FRAMEWORK" --custom-package com.jaldevo.digitaltransaction --extra-packages "$extra" \
  -J "$GEN" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_custom_package=com.jaldevo.digitaltransaction
PROPS
