#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aar/main (compile scope) and target/aar/test (test scope).
#  1. unpack each AAR; its classes.jar and libs/*.jar go into target/classes (test AARs: target/test-classes),
#     which Maven puts on the compile (kotlinc, javac) and test (surefire) class paths;
#  2. one aapt run over the app's res + every AAR's res: R.java for the app package and for each
#     library package (--extra-packages) into target/generated-sources/aapt, and target/resources.apk;
#  3. com/android/tools/test_config.properties on the test class path, so Robolectric finds apk + manifest.
# Usage: android-res.sh <basedir> <build dir> <app package>
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ] || ! command -v unzip >/dev/null; then
  echo "android-res.sh: needs Debian's aapt, android-framework-res and unzip:" >&2
  echo "  apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

res=() extra=()
unpack() { # $1: folder of .aar files, $2: classes folder, $3: 1 = use its resources
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    [ "$3" = 1 ] || continue
    # the old support library's res clash with AndroidX's (same attrs, other formats): left out; its R is made from AndroidX's
    if [ -d "$d/res" ] && ! grep -q 'package="android\.support\.' "$d/AndroidManifest.xml"; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then # like AGP: an R class for every library that has symbols
      extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$OUT/aar/main" "$OUT/classes" 1
# the app's own packages whose files use an R of their own package, and React Native's R (its stand-in has no res)
extra+=(me.welretor.reactsdk me.welretor.bottombar com.facebook.react)
unpack "$OUT/aar/test" "$OUT/test-classes" 0

gen=$OUT/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
assets=()
if [ -d "$BASE/src/main/assets" ]; then assets=(-A "$BASE/src/main/assets"); fi
# -S order = precedence: the app's res first, then the libraries' (overlays)
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -J "$gen" -F "$OUT/resources.apk"

# read by Robolectric's RobolectricTestRunner / DefaultManifestFactory (plain paths are accepted)
mkdir -p "$OUT/test-classes/com/android/tools"
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/resources.apk"
  echo "android_custom_package=$PKG"
} > "$OUT/test-classes/com/android/tools/test_config.properties"
echo "android-res.sh: $((${#res[@]} / 2)) AAR res dirs, R classes for $PKG + ${#extra[@]} library packages, $OUT/resources.apk"
