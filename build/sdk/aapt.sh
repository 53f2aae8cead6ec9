#!/bin/bash
# Makes R (for the SDK, com.melrorel.nationalparks and every library) and the resource apk with Debian's aapt,
# and the test_config.properties through which Robolectric reads them.
set -e
ROOT="$1"; T="$2"; A="$3"
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools" "$T/tmp"
args=(); while read -r d; do args+=(-S "$A/$d"); done < "$A/dirs.txt"
pk=$(paste -sd: "$A/packages.txt"):com.melrorel.nationalparks
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$ROOT/src/main/res" "${args[@]}" --extra-packages "$pk" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syrato.ppssdk\n' \
  "$ROOT/src/main/AndroidManifest.xml" "$T/resources.apk" > "$T/test-config/com/android/tools/test_config.properties"
