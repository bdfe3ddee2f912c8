#!/usr/bin/env bash
# Puts the AARs' classes on the class path, makes R and the resource APK with aapt, and builds stubs/native.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/merged-assets
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || true; done
  [[ -d $d/res ]] && res+=(-S "$d/res")
  [[ -d $d/assets ]] && cp -r "$d/assets/." $t/merged-assets/
  [[ -s $d/R.txt ]] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $t/test-aar/*.aar; do
  [[ -f $a ]] || continue
  unzip -qo -p "$a" classes.jar > $t/test-aar/classes.jar && unzip -qo $t/test-aar/classes.jar -d $t/test-classes -x 'META-INF/*'
done
cp -r src/main/assets/. $t/merged-assets/
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/merged-assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/$t/merged-assets
android_custom_package=com.lorvilin.books.app.android
P
# The stand-in native library cerod that SQLiteBookSearchDataAccess loads (see stubs/native).
bash stubs/native/build.sh
