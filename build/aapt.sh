#!/bin/bash
# Makes R from the app's manifest and resources with Debian's aapt, packs the resources for
# Robolectric, and unpacks androidx.test:monitor's classes for the test class path.
set -e
base="$1"; repo="$2"
target="$base/target"
manifest="$base/001_com/src/main/AndroidManifest.xml"
res="$base/001_com/src/main/res"
assets="$base/001_com/src/main/assets"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$target/monitor"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$manifest" -S "$res" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$manifest
android_custom_package=$pkg
PROPS
aar="$repo/androidx/test/monitor/1.8.0/monitor-1.8.0.aar"
if [ -f "$aar" ] && [ ! -f "$target/monitor/classes.jar" ]; then
  (cd "$target/monitor" && jar xf "$aar" classes.jar)
fi
