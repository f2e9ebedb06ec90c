#!/usr/bin/env bash
# Generates what the Android build tools would: R classes and the resource package (aapt), the
# AIDL interfaces (aidl), the AARs' classes on the class path, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/generated-sources/r $T/generated-sources/aidl $T/classes/com/android/tools $T/aar
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets -I "$FRAMEWORK" \
  --extra-packages com.brabevio.boot:com.brabevio.newretail.base:com.garlevel.mobilebank \
  -J $T/generated-sources/r -F $T/resources.ap_
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o$T/generated-sources/aidl "$f"
  done
fi
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  stamp=$T/aar/$(basename "$aar").done
  [ -e "$stamp" ] && continue
  d=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $T/classes
  done
  rm -rf "$d"; touch "$stamp"
done
cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brabevio.newretailapp
EOT
