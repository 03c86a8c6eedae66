#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# and has aapt make R (for the app and every library package) and the resource package Robolectric loads.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -e
t=$1
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"
packages=""
for f in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    d="$t/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    case "$f" in */test-aars/*) out="$t/test-aar-classes" ;; *) out="$t/classes" ;; esac
    unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -s "$d/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
    fi
done
res=()
for n in material appcompat appcompat-resources fragment recyclerview swiperefreshlayout coordinatorlayout viewpager2 transition cardview core; do
    res+=(-S "$t/aar/$n/res")
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$2" -F "$t/resources.ap_"
