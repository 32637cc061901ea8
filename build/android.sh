#!/bin/sh
# Android part of the Maven build (generate-sources): unpacks the AAR and apklib dependencies that
# maven-dependency-plugin copied to target/android-libs, puts their classes on the class path
# (target/classes; androidx.test's on target/test-classes), then runs Debian's aapt once to make
# the R classes (the app's and each library's) and the resource package, with the app's assets,
# that Robolectric reads.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
LIBS="$TARGET/android-libs"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/r"

RES_ARGS=""
PACKAGES=""
for archive in "$LIBS"/*.aar "$LIBS"/*.apklib; do
    [ -f "$archive" ] || continue
    name="$(basename "$archive" | sed -E 's/-[0-9][^-]*(\.aar|\.apklib)$//')"
    case "$archive" in *.apklib) name=pulltorefresh ;; esac
    dir="$LIBS/$name"
    if [ ! -d "$dir" ] || [ "$archive" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -q -o "$archive")
    fi
    case "$name" in
        androidx.test.*) out="$TARGET/test-classes" ;;
        *) out="$TARGET/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$out" = "$TARGET/classes" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        PACKAGES="${PACKAGES:+$PACKAGES:}$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$TARGET/generated-sources/r" \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" $RES_ARGS \
    -A "$BASE/src/main/assets" \
    -I "$FRAMEWORK" \
    --extra-packages "$PACKAGES" \
    -F "$TARGET/resources.ap_"
# src/main/java holds the Manifest class already
find "$TARGET/generated-sources/r" -name Manifest.java -delete

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.jalribex.limicampus
PROPS
