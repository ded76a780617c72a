#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the aars that dependency:copy-dependencies left in
# target/aars, compiles the app's resources with theirs by Debian's aapt into R.java and the
# resource apk, and tells Robolectric where both are.
set -euo pipefail
base=$1
package=$2
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack FOLDER-OF-AARS CLASSES-FOLDER
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aars/exploded/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

resources=(-S "$base/src/main/res")
for res in "$target"/aars/exploded/*/res; do
    if [ -n "$(ls -A "$res")" ]; then resources+=(-S "$res"); fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:com.karumi.dexter:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.graphics.drawable:android.support.graphics.drawable.animated

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=$package
PROPERTIES
