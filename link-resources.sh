#!/usr/bin/env bash
# Build step that Maven runs at generate-sources. Maven puts no AAR on a class path, so this
# unpacks the AARs it copied into target/aar (app) and target/aar-test (Robolectric's own), puts
# their classes into target/classes and target/test-classes, links the app's resources with theirs
# through Debian's aapt into R classes and target/resources.ap_, and tells Robolectric where those are.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
target=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack AAR CLASSES_DIR
    local dir=${1%.aar}
    rm -rf "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar-test/*.aar; do unpack "$aar" "$target/test-classes"; done

resources=(-S "$root/src/main/res")
packages=com.raldetec.allvideodownloader
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir=${aar%.aar}
    if [ -d "$dir/res" ]; then
        resources+=(-S "$dir/res")
        packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    fi
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${resources[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.prisalor.atiavd
EOF
