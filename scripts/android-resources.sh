#!/usr/bin/env bash
# Called by Maven at generate-sources (see pom.xml): unpacks the support library AARs that
# maven-dependency-plugin copied to <build dir>/aars, puts their classes on the class path
# (target/classes; androidx.test's into target/test-classes), runs Debian's aapt over the app's res/
# and every AAR's res/ (R classes and the resource APK that Robolectric reads), and lays out OpenCV's
# native library for this machine as libopencv_java3.so.
set -euo pipefail
framework_res=$1
top=$(pwd)
target=${2:-$top/target}
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" \
    "$target/generated-sources/r" "$target/natives"

res_dirs=()
packages=()
while IFS= read -r aar; do
    rel=${aar#"$target/aars/"}
    dir=$target/aar/$(dirname "$rel" | tr / .)
    unzip -qo "$aar" -d "$dir"
    case $rel in
        androidx/test/*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
        rm -rf "$classes/META-INF"
    fi
    if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done < <(find "$target/aars" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework_res" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/app-res.apk" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app-res.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
PROPS

case $(uname -m) in
    x86_64|amd64) arch=x86_64 ;;
    aarch64|arm64) arch=ARMv8 ;;
    *) echo "no OpenCV native library for $(uname -m)" >&2; exit 1 ;;
esac
unzip -qo -j "$(ls "$target"/aars/opencv-*.jar)" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" -d "$target/natives"
mv -f "$target/natives/libopencv_java490.so" "$target/natives/libopencv_java3.so"
