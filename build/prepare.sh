#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs, puts their classes.jar on the class path
# (the build's classes folder), rewrites their res/ for Debian's aapt (aapt1), runs aapt into the R classes
# and the resource APK, and writes Robolectric's test_config.properties.
set -e
B="$1"
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aars" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"

for f in "$B"/aar-files/*.aar; do
  d="$B/aars/$(basename "$f" .aar)"
  [ -d "$d" ] && continue
  mkdir -p "$d" && unzip -qqo "$f" -d "$d"
  if [ -d "$d/res" ]; then
    [ -f "$d/res/values/values.xml" ] && sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' "$d/res/values/values.xml"
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done

# The AARs' classes go into the classes folder, which is on every class path; the stamp file goes with them.
if [ ! -f "$B/classes/.aar-classes" ]; then
  for d in "$B"/aars/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$B/classes"; done
  done
  touch "$B/classes/.aar-classes"
fi

RES=(-S src/main/res)
PKGS=common
for d in "$B"/aars/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_" --extra-packages "$PKGS"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.symezo.app.ledscreen
PROPS

