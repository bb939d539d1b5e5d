#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, and runs
# Debian's aapt once over the app's and the libraries' resources: R.java for every package and
# target/resources.ap_, the compiled resources that Robolectric loads.
set -euo pipefail
T=target
# Nothing to do when the compiled resources are newer than every input.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aars" -newer "$T/resources.ap_" -print -quit)" ]; then
  exit 0
fi
rm -rf "$T/aar-res" && mkdir -p "$T/aar-res" "$T/classes" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/main/*/*.aar "$T"/aars/test/*/*.aar; do
  [ -f "$aar" ] || continue
  dir="$T/aar-res/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir" && rm -rf "$dir/jni"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  case "$aar" in "$T"/aars/test/*) continue ;; esac
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt v10 rejects <id name=...> and the framework attr android:lStar (newer than its framework).
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -S src/main/res "${res_args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --custom-package com.example.umuttv --extra-packages "$extra"
