#!/bin/bash
# Puts each AAR's classes into target/classes and copies its res/ (with aapt v1's three textual fixes) to target/aar-res.
set -e
T="$1"; mkdir -p "$T/classes" "$T/aar-res"; : > "$T/aar-res/packages.txt"
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d="$T/aar-x/$n"; rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r="$T/aar-res/$n"; rm -rf "$r"; cp -r "$d/res" "$r"
    find "$r" -path '*/values*/*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g; s|<attr format="[^"]*" name="android:|<attr name="android:|g; s|(<attr name="android:[^"]*") format="[^"]*"|\1|g' {} +
    find "$r" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-res/packages.txt"
    echo "$n" >> "$T/aar-res/dirs.txt"
  fi
done
sort -u -o "$T/aar-res/dirs.txt" "$T/aar-res/dirs.txt"
