#!/usr/bin/env bash
# Called by exec-maven-plugin (generate-sources): android-res.sh <basedir> <build dir> <app package> <android-all jar>
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
# 2. puts every main AAR's classes.jar (+ libs/*.jar) content into target/classes
#    (= on the compile and test class paths); test AARs stay in target/aar-test/<artifactId>/
# 3. runs aapt over app res + all AAR res: R.java for the app and every library package,
#    plus the resource apk
# 4. writes Robolectric's com/android/tools/test_config.properties
set -euo pipefail
BASE=$1 OUT=$2 APP_PKG=$3 ANDROID_ALL=$4
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$GEN" "$CFG" "$OUT/android" "$OUT/classes"

extract() {  # extract <zip> <dest dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

res_dirs=("$BASE/src/main/res")   # first -S wins: the app overrides the libraries
pkgs=()
for f in "$OUT"/aar-files/main/*.aar; do
  aar=$OUT/aar/$(basename "$f" .aar)
  rm -rf "$aar"; extract "$f" "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$OUT/classes"; fi
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_dirs+=("$aar/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
done
rm -rf "$OUT/classes/META-INF"
# javac sees the public API only: android-all's hidden Context.getUserId() clashes with the app's (see HideApi.java)
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASE/src/build/HideApi.java" "$ANDROID_ALL" "$OUT/classes" getUserId "()I" \
  android.content.Context android.content.ContextWrapper
for f in "$OUT"/aar-files/test/*.aar; do
  aar=$OUT/aar-test/$(basename "$f" .aar)
  rm -rf "$aar"; extract "$f" "$aar"
done
# aapt1 rejects aapt2's <id/> tag and duplicate attr definitions: fix the unpacked copies
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASE/src/build/FixAarRes.java" "${res_dirs[@]}"
res_args=(); for d in "${res_dirs[@]}"; do res_args+=(-S "$d"); done
# merged assets (e.g. materialdatetimepicker's fonts/): libraries first, the app's own last (wins)
ASSETS=$OUT/android/assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for d in "$OUT"/aar/*/assets "$BASE/src/main/assets"; do
  if [ -d "$d" ]; then cp -R "$d"/. "$ASSETS"/; fi
done
extra_args=()
if [ ${#pkgs[@]} -gt 0 ]; then extra_args=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"); fi

set -x
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  "${res_args[@]}" -A "$ASSETS" -J "$GEN" "${extra_args[@]}" \
  -F "$OUT/android/resources.ap_"
set +x

cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
