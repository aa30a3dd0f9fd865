#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs onto the class paths, remaps the
# Kotlin Android Extensions plugin, runs aapt (R classes and the resources apk Robolectric reads),
# writes com.app.BuildConfig and Robolectric's test_config.properties.
# Usage: tools/prepare.sh <project dir> <build dir> <backend base url>
set -euo pipefail
root=$1 out=$2 base_url=$3
gen=$out/generated-sources/android
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/aar" "$gen"

res_dirs=() packages=()
for aar in "$out"/aars/*.aar "$out"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$out/classes
  case $aar in */aars-test/*) [ -e "$out/aars/$name.aar" ] && continue; dest=$out/test-classes ;; esac
  dir=$out/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt v1 refuses <id name="x"/>; it takes the same id as an <item>.
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # (unzip's note that a jar has no META-INF to leave out is not an error)
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null
  done
  [ "$dest" = "$out/classes" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

plugin=$out/tools/kotlin-android-extensions-remapped.jar
if [ ! -f "$plugin" ]; then
  java -cp "$out/tools/asm.jar:$out/tools/asm-commons.jar" "$root/tools/Remap.java" \
    "$out/tools/kotlin-android-extensions.jar" "$plugin"
fi

extra=$(IFS=:; echo "${packages[*]}:com.farmasi.photoapp")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F "$out/resources.ap_"

cat > "$gen/com/app/BuildConfig.java" <<JAVA
package com.app;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.app";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "prodFarmasi";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final String WEB_URL = "https://www.app-site.example";
    public static final String BASE_URL = "$base_url";
}
JAVA

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.app
PROPS
