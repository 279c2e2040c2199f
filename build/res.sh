#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, makes R for
# the app and the AARs' packages with Debian's aapt, and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aar
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res_args=() ; packages=
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/> in values files
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages="${packages:+$packages:}$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.tfking_erjian
PROPS
