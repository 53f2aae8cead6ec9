#!/bin/bash
# Makes R (for the SDK, com.melrorel.nationalparks and every library) and the resource apk with Debian's aapt,
# and the test_config.properties through which Robolectric reads them.
set -e
ROOT="$1"; T="$2"; A="$3"
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools" "$T/tmp"
# Debian's aapt v1 knows no res/navigation: the graphs go in as xml resources and R gets a navigation class for them.
own="$T/res-own"; rm -rf "$own"; cp -r "$ROOT/src/main/res" "$own"
if [ -d "$own/navigation" ]; then mkdir -p "$own/xml"; mv "$own"/navigation/* "$own/xml/"; rmdir "$own/navigation"; fi
grep -rl '@navigation/' "$own" | xargs -r sed -i 's|@navigation/|@xml/|g'
args=(); while read -r d; do args+=(-S "$A/$d"); done < "$A/dirs.txt"
pk=$(paste -sd: "$A/packages.txt"):com.melrorel.nationalparks
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$ROOT/src/main/AndroidManifest.xml" \
  -S "$own" "${args[@]}" --extra-packages "$pk" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.apk"
find "$T/generated-sources/r" -name R.java -exec python3 - {} + <<'PY'
import re, sys
for p in sys.argv[1:]:
    s = open(p).read()
    nav = re.findall(r'\n( +public static final int \w+_navigation=0x[0-9a-f]+;)', s)
    if nav:
        s = s.replace('public static final class xml {', 'public static final class navigation {\n' + '\n'.join(nav) + '\n    }\n    public static final class xml {', 1)
        open(p, 'w').write(s)
PY
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.syrato.ppssdk\n' \
  "$ROOT/src/main/AndroidManifest.xml" "$T/resources.apk" > "$T/test-config/com/android/tools/test_config.properties"
