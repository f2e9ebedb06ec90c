#!/usr/bin/env bash
# Generates what the Android build tools would: R classes and the resource package (aapt), the
# AIDL interfaces (aidl), the AARs' classes on the class path, and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/generated-sources/r $T/generated-sources/aidl $T/classes/com/android/tools $T/aar
RES=(-S src/main/res); PKGS=com.brabevio.boot:com.brabevio.newretail.base:com.garlevel.mobilebank
# An AAR's own resources are merged in, with R made for its package, as the Android build does.
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  r=$T/aar/res-$(basename "$aar" .aar)
  [ -d "$r" ] || unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$r" 2>/dev/null || true
  [ -d "$r/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$r/AndroidManifest.xml")
  # androidx.core's resources are the support library's under the same names: one set is enough.
  [ "$pkg" = androidx.core ] && continue
  RES+=(-S "$r/res"); PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets -I "$FRAMEWORK" \
  --extra-packages "$PKGS" \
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
    [ -e "$j" ] || continue
    unzip -q -o "$j" -x 'META-INF/*' -d $T/classes
    # Class files of version 51 shipped without stack map frames (dex does not need them) fail the
    # JVM's verifier; marked as version 50 they get the JVM's older, inferring verifier.
    unzip -Z1 "$j" '*.class' | (cd $T/classes && perl -e 'while (<>) { chomp;
      open F, "+<", $_ or next; binmode F; read F, $h, 8;
      if (substr($h, 0, 4) eq "\xca\xfe\xba\xbe" && unpack("n", substr($h, 6, 2)) == 51) {
        seek F, 6, 0; print F pack("n", 50) } close F }')
  done
  rm -rf "$d"; touch "$stamp"
done
cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brabevio.newretailapp
EOT
