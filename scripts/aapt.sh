#!/bin/bash
# Android part of the Maven build: unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, makes R and the resource apk with aapt, and writes the config that
# tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

# unzip exits with 11 when a jar holds nothing but the excluded META-INF
unjar() {
    unzip -qqo "$1" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
}

res=()
pkgs=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"
        unzip -qqo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unjar "$jar"; fi
        done
        touch "$dir/.done"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
    case "$name" in
        androidx.*) ;;
        *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;;
    esac
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'de.dravaria' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/app.ap_
# The app keeps its own de.dravaria.Manifest (the C2D permission); aapt's copy would clash with it.
rm -f $T/generated-sources/r/de/dravaria/Manifest.java
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=de.dravaria
PROPS
