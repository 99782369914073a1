#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their
# classes on the class paths, and has aapt make R (the app's and each library's) and the resource APK Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target res=() pkgs=()
mkdir -p $t/aar/x $t/classes $t/test-classes
for aar in $t/aar/main/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in $t/aar/test/*.aar; do
  unzip -p "$aar" classes.jar > $t/aar/classes.jar
  unzip -q -o $t/aar/classes.jar -d $t/test-classes
done
# aapt v1 rejects a format on a redefined android: attribute
sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' $t/aar/x/constraintlayout-*/res/values/values.xml
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
rm -rf $t/aar
