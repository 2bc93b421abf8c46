#!/bin/bash
# Run by pom.xml: unpacks the AARs, packages the resources with aapt, compiles the libraries' R
# classes and writes Robolectric's test config.
set -e
cd target
rm -rf aars gen
mkdir -p aars gen classes test-classes/com/android/tools
for f in aar/*.aar aar-test/*.aar; do
  x=aars/$(basename "$f" .aar)
  out=classes
  [[ $f == aar-test/* ]] && out=test-classes && x=$x-test
  unzip -qo "$f" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
done
rm -rf {classes,test-classes}/{module-info.class,META-INF/versions}
# Removed once unpacked, so a changed version leaves no stale copy behind.
rm -rf aar aar-test
# aapt1 knows no <id name="X"/>, which aapt2 writes.
find aars -path '*/res/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
res=() pkgs=
for x in aars/*; do
  [[ $x == *-test ]] && continue
  [ -d "$x/res" ] && res+=(-S "$x/res")
  pkgs+=:$(grep -o ' package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  -J gen --extra-packages "${pkgs#:}" -F resources.ap_
# The committed R.java is the app's R.
rm gen/com/quaralix/video/R.java
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quaralix.video\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
