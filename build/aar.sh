#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to <build dir>/aar onto the class paths and runs aapt once:
# R for the project, com.onestore.iap and each AAR's package, and the resource apk Robolectric reads.
# Optional: a game's manifest and its res folder, whose values take precedence (the example).
set -eu
out=${1:-target} manifest=${2:-src/main/AndroidManifest.xml}
own=(); [ -n "${3:-}" ] && own=(-S "$3")
x=$out/aar-x r=$out/generated-sources/r
rm -rf "$x" "$r"; mkdir -p "$x" "$r" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=com.onestore.iap:com.calrenor.activity
for aar in "$out"/aar/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay -M "$manifest" "${own[@]}" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r" --extra-packages "$pkgs" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(realpath "$out/resources.ap_")" \
  "$(realpath "$manifest")" > "$out/test-classes/com/android/tools/test_config.properties"
