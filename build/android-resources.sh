#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path (target/classes) and
# makes R, with final ids, plus the resource APKs that Robolectric reads, with Debian's aapt: the native
# app's, and the Flutter shell's (its own manifest, its resources laid over the native app's: every
# name it has stands in src/main/res too, so the ids are the same).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r"
packages="com.jalronex.tinsecret:com.telrilor.library:com.priberio.sdk:com.priberio.decode:com.jalronex.flutter_priberio_scan"
res=()
# the support library's resources stand again, newer, in the AndroidX AARs: one set is linked
skip_res=" com.android.support.appcompat-v7-28.0.0 com.android.support.support-compat-28.0.0 "
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    touch "$dir/.done"
  fi
  if [[ "$skip_res" != *" $(basename "$dir") "* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
# the support library's AppCompatActivity inflates its own layouts (abc_*): those come first
support="$T/support-layouts"
rm -rf "$support"; mkdir -p "$support"
cp -r "$T"/aar-unpacked/com.android.support.appcompat-v7-28.0.0/res/layout* "$support"/
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$support" "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/flutter/AndroidManifest.xml -S src/flutter/res -S src/main/res -S "$support" "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/flutter-resources.ap_"
