#!/bin/bash
# Does what Android's build tools would, for Maven: unpacks the AARs that the dependency plugin
# copied, puts their classes beside the app's, and has aapt make R and the resource apk that
# Robolectric loads (named in test_config.properties).
set -e
t=target
res=(-S src/main/res)
pkgs=
for aar in $t/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d $t/classes
    fi
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -J $t/generated-sources/r -F $t/resources.ap_ -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > $t/test-classes/com/android/tools/test_config.properties
