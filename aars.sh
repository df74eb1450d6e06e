#!/usr/bin/env bash
# Build step (run by pom.xml): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path and merges their resources with the app's through Debian's aapt,
# which writes the libraries' R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
base=$1 target=$2
aar=$target/aar gen=$target/generated-sources/r
rm -rf "$aar/x" "$gen"
mkdir -p "$aar/x" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  out=$target/classes
  [ $scope = test ] && out=$target/test-classes
  for f in "$aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    [ $scope = test ] && [ -e "$aar/main/${f##*/}" ] && continue
    d=$aar/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    [ $scope = main ] || continue
    pkgs+=("$(grep -m1 -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    # support-compat's attrs are androidx.core's again, which aapt refuses as redefined
    case "$f" in */support-compat-*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
  done
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -J "$gen" -F "$target/resources.ap_" \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorlara.sqwyldboss
PROPS
