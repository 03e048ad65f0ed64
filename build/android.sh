#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy put in target/aars, puts their classes on the class path
# (target/classes) and has aapt make com.renladex.bike.R and the R classes of the libraries.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# support-v4 has no res/ of its own, but the code reads android.support.v4.R.id.title
packages+=(android.support.v4)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
# The app keeps its own com.renladex.bike.Manifest (the permission names); aapt's copy would clash with it.
rm -f "$target/generated-sources/r/com/renladex/bike/Manifest.java"
