#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar/apklib libraries onto the class path
# and runs aapt for R (the app's, and the two libraries' that read their own R) and the resource apk
# Robolectric reads.
set -e
cd "$(dirname "$0")/target"
unpack() { # $1 = aar/apklib, $2 = classes folder
    local name dir jar
    name=$(basename "${1%.*}")
    dir=aar/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -s "$jar" ] && unzip -q -o "$jar" -d "$2" 2>/dev/null || true
    done
}
mkdir -p classes test-classes generated-sources/r
for f in libs/*; do unpack "$f" classes; done
for f in test-libs/*.aar; do [ -e "$f" ] && unpack "$f" test-classes; done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
    -S ../src/main/res -S aar/recyclerview-v7/res -S aar/library/res \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.recyclerview:com.handmark.pulltorefresh.library -F resources.ap_
