#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt into the resource apk that Robolectric loads:
# merges src/main/res with the cropper AAR's res, pins every resource to its id in R.java
# (generated values/public.xml), writes the cropper's R, and the Robolectric test config.
# The cropper's classes are unpacked into the class output folder.
# usage: build/aapt.sh [framework-res.apk] [output dir, default target]
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=${2:-target}
aar=$PWD/target/aar
rm -rf $t/aar/cropper $t/aar/monitor $t/res $t/gen
mkdir -p $t/aar/cropper $t/aar/monitor $t/res $t/gen $t/generated-sources/cropper/com/edmodo/cropper \
  $t/robolectric-config/com/android/tools $t/assets
(cd $t/aar/cropper && jar xf $aar/cropper.aar)
(cd $t/aar/monitor && jar xf $aar/monitor.aar classes.jar)
mkdir -p $t/classes && (cd $t/classes && jar xf "$(cd ../aar/cropper && pwd)/classes.jar" com)
cp -r $t/aar/cropper/res/. $t/res/
for d in $t/res/values*; do [ -f "$d/values.xml" ] && mv "$d/values.xml" "$d/cropper_values.xml"; done
cp -r src/main/res/. $t/res/
java build/PublicXml.java src/main/java/com/beltedex/custom/R.java $t/res
aapt package -f -M src/main/AndroidManifest.xml -S $t/res -I "$framework" \
  -F $t/resources.ap_ -J $t/gen -m --extra-packages com.edmodo.cropper --auto-add-overlay
cp $t/gen/com/edmodo/cropper/R.java $t/generated-sources/cropper/com/edmodo/cropper/R.java
cat > $t/robolectric-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_merged_assets=$(cd $t && pwd)/assets
android_custom_package=com.beltedex.custom
P
