#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes where javac and surefire see them, makes the R classes with Debian's aapt
# and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# The project's own packages whose code uses R without an import.
packages="com.zallador.numerickeyboard:com.lanvotor.dynamicpin:com.zallador.acs:app.resources"
unpacked=$target/aar-unpacked
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/robolectric-config/com/android/tools"
resdirs=()
for aar in "$target"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done
aapt package -f --auto-add-overlay -m \
  -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"
cat > "$target/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=cz.mvcr.eobcanka
PROPS
