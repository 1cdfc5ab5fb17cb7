#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths, then has Debian's aapt
# write R (with the AARs' R classes) and the resource apk that Robolectric reads.
# Run by Maven (generate-sources) in target/, as: android-resources.sh BASEDIR FRAMEWORK_RES
set -e
base=$1
framework=$2
mkdir -p aar classes test-aar-classes test-classes/com/android/tools generated-sources/r aars test-aars
for a in aars/*.aar test-aars/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    [ -d "aar/$n" ] || unzip -q -o "$a" -d "aar/$n"
done
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    for j in aar/$n/classes.jar aar/$n/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d classes -x 'META-INF/*'; fi
    done
done
# test-scope AARs (androidx.test:monitor, ...) that the main code does not have
for a in test-aars/*.aar; do
    n=$(basename "$a" .aar)
    if [ ! -f "aars/$n.aar" ] && [ -f "aar/$n/classes.jar" ]; then
        unzip -q -o "aar/$n/classes.jar" -d test-aar-classes -x 'META-INF/*'
    fi
done
res=()
pkgs=""
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    if [ -d "aar/$n/res" ]; then
        res+=(-S "aar/$n/res")
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml" | head -1)"
    fi
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    "${assets[@]}" -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "${pkgs#:}"
{
    echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$PWD/resources.ap_"
    if [ -d "$base/src/main/assets" ]; then echo "android_merged_assets=$base/src/main/assets"; fi
    echo "android_custom_package=com.sysazo.local.nttransfer"
} > test-classes/com/android/tools/test_config.properties
