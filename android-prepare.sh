#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: android-prepare.sh <basedir> <builddir> <app package>
# Expects maven-dependency-plugin to have copied the AARs to <builddir>/aars/{main,test}/*.aar.
set -euo pipefail
base=$1; out=$2; pkg=$3
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# 1. Each AAR's classes.jar (+ libs/*.jar): main AARs -> target/classes, test-only ones -> target/test-classes
for scope in main test; do
  if [ "$scope" = main ]; then dest=$out/classes; else dest=$out/test-classes; fi
  for aar in "$out/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
    done
  done
done

# 2. aapt: app res first, then every AAR's res; R for the app and for each AAR's package;
#    binary resources and assets -> target/res.apk
args=(-S "$base/src/main/res")
pkgs=()
for dir in "$out/aars/main"/*/; do
  if [ -d "${dir}res" ]; then args+=(-S "${dir}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/res.apk" \
  --extra-packages "$extra"

# 3. Robolectric reads this from the test class path
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/res.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
