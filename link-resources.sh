#!/usr/bin/env bash
# Build step, run by Maven in generate-sources with the build directory <out> as $1: unpacks the
# AAR dependencies, puts their classes into <out>/classes and links the app's and their resources
# with aapt into R.java (one per package) and <out>/resources.ap_, the resource APK Robolectric loads.
set -e
out=${1:-target}; res=(); pkgs=()
mkdir -p "$out/classes" "$out/generated-sources/r"
for a in "$out"/aars/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out/classes"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
