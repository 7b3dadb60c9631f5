#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files (classes.jar and libs/ onto the class
# paths: test-only AARs into test-classes), then compiles src/main/res with the unpacked AARs' res/ into R.java (the app package, the packages the
# code imports an R from, and each AAR's own package) and target/resources.ap_ for Robolectric.
# Called by the build (maven-antrun-plugin, generate-sources) after the AARs are unpacked.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
APP_PACKAGES=com.ralvavan.framework:com.ralvavan.dp.reader:com.ralvavan.resources:com.ralvavan.afdptemplatemodule:com.ralvavan.googleanalytics:com.ralvavan.localytics:com.ralvavan.xitianalyticslibrary:com.ralvavan.dp.annotations.dynamodb

TEST_ONLY_AARS="androidx.test.monitor androidx.test.espresso.espresso-idling-resource"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  [ -d "$dir" ] && continue
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../aar-files/$name.aar")
  dest="$T/classes"
  case " $TEST_ONLY_AARS " in *" $name "*) dest="$T/test-classes";; esac
  for jarfile in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jarfile" ] && (cd "$dest" && jar xf "$OLDPWD/$jarfile")
  done
done
rm -rf "$T/classes/META-INF"

res_args=(-S src/main/res)
lib_packages=""
for dir in "$T"/aar/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && lib_packages="$lib_packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets"
# the app's own assets (src/main/assets), packaged into resources.ap_ where Robolectric reads them
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK_RES" \
  --extra-packages "$APP_PACKAGES$lib_packages" \
  -J "$T/generated-sources/r" -A "$T/assets" -F "$T/resources.ap_"

# where Robolectric finds the app's manifest and binary resources
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=es.rba.historianationalgeographic.android
PROPS
