#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (and a fresh copy of the built sources). Called by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin:copy-dependencies has copied every AAR into target/aar-files/{main,test}/.
#
#  1. put each AAR's classes.jar (and libs/*.jar) on the class path: unzip into target/classes (main AARs)
#     or target/test-classes (test-only AARs); fail if two AARs define the same class
#  2. aapt (v1, Debian) links app res + every AAR's res against API-29 framework-res.apk:
#     -> R.java for the app package and for every AAR package that has an R.txt (same ids everywhere)
#     -> target/aapt/resources.ap_ (binary resources for Robolectric)
#  3. write com/android/tools/test_config.properties for Robolectric's binary resource mode
#
# usage: android-resources.sh <basedir> <builddir> <app-package> [skip-res: "g.a g.a ..."] [framework-res.apk]
#   skip-res: AARs (groupId.artifactId) whose res/ and R are left out, because only resource-free classes
#             of them are used and their resources need libraries that are deliberately not on the class path
set -euo pipefail

BASE=$1
T=$2
PKG=$3
SKIP_RES=" ${4:-} "
FRAMEWORK=${5:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

AAPT_DIR=$T/aapt
GEN=$T/generated-sources/aapt
RES_WORK=$AAPT_DIR/res
rm -rf "$AAPT_DIR" "$GEN" "$T/generated-sources/app"
mkdir -p "$AAPT_DIR" "$GEN" "$RES_WORK" "$T/classes" "$T/test-classes"

# ---------------------------------------------------------------- 0. unzip the AAR files
# (maven-dependency-plugin:copy-dependencies put them in target/aar-files/{main,test})
rm -rf "$T/aars"
# (the test copy holds every scope: keep there only what main does not have)
for scope in main test; do
  mkdir -p "$T/aars/$scope"
  for aar in "$T"/aar-files/$scope/*.aar; do
    [ -f "$aar" ] || continue
    n=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -f "$T/aar-files/main/$n.aar" ] && continue
    unzip -qo "$aar" -d "$T/aars/$scope/$n"
  done
done

# ---------------------------------------------------------------- 1. classes
CLASS_INDEX=$AAPT_DIR/class-index.txt
: > "$CLASS_INDEX"
unpack_classes() { # <aar dir> <dest>
  local d=$1 dest=$2 jar
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -Z1 "$jar" | grep '\.class$' | grep -v '^META-INF/' | sed "s|\$| $(basename "$d")|" >> "$CLASS_INDEX" || true
    unzip -qo "$jar" -d "$dest"
  done
}
for d in "$T"/aars/main/*/; do [ -d "$d" ] || continue; unpack_classes "${d%/}" "$T/classes"; done
for d in "$T"/aars/test/*/; do [ -d "$d" ] || continue; unpack_classes "${d%/}" "$T/test-classes"; done
DUPS=$(awk '{print $1}' "$CLASS_INDEX" | sort | uniq -d | head -20)
if [ -n "$DUPS" ]; then
  echo "Classes defined by two AARs (two versions of one library on the class path; fix <dependencyManagement>/<exclusions>):" >&2
  for c in $DUPS; do grep "^$c " "$CLASS_INDEX" >&2; done
  exit 1
fi

# ---------------------------------------------------------------- 2. resources
sanitize_res() { # <src res dir> <dst res dir>
  cp -r "$1" "$2"
  # aapt2 shorthand that aapt v1 does not know: <id name="x"/>  ->  <item type="id" name="x"/>
  find "$2" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' {} +
}

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PKGS=()
for scope in main test; do
  [ -d "$T/aars/$scope" ] || continue
  for d in "$T"/aars/$scope/*/; do
    d=${d%/}
    name=$(basename "$d")
    ga=${name%-*}   # groupId.artifactId (copy-dependencies prependGroupId=true names them g.a-version)
    if [[ "$SKIP_RES" == *" $ga "* ]]; then echo "  [aapt] skipping res/R of $name"; continue; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      sanitize_res "$d/res" "$RES_WORK/$name"
      RES_ARGS+=(-S "$RES_WORK/$name")
    fi
    # a library that has resources (or references any) reads its own <pkg>.R at run time
    if [ -s "$d/R.txt" ]; then
      lib_pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$lib_pkg" ] && [ "$lib_pkg" != "$PKG" ] && EXTRA_PKGS+=("$lib_pkg")
    fi
  done
done
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)

# ---- android: attributes newer than API 29 (e.g. androidx.core's <attr name="android:lStar"/>, API 31).
# framework-res.apk is Android 10 and lacks them; build a tiny extra "android" package (id 0x01) that declares
# just those attrs at their real public ids, read from android.R$attr in the android-all jar, and pass it as a
# second -I. R.styleable arrays then hold the same ids as on a real device / the SDK-35 runtime.
ANDROID_ALL=$(find "${MAVEN_REPO:-$HOME/.m2/repository}/org/robolectric/android-all" -name "android-all-${ANDROID_ALL_VERSION:-*}.jar" | sort | tail -1)
FW_ATTRS=$(aapt dump resources "$FRAMEWORK" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u)
USED_ATTRS=$(grep -rhoE '<attr name="android:[A-Za-z0-9_]+"' "$RES_WORK" 2>/dev/null | sed -E 's/.*android:([A-Za-z0-9_]+)"/\1/' | sort -u || true)
NEW_ATTRS=$(comm -13 <(echo "$FW_ATTRS") <(echo "$USED_ATTRS") | grep . || true)
INCLUDE_ARGS=(-I "$FRAMEWORK")
if [ -n "$NEW_ATTRS" ]; then
  [ -n "$ANDROID_ALL" ] || { echo "android-all jar not found (needed for the ids of: $NEW_ATTRS)" >&2; exit 1; }
  FWX=$AAPT_DIR/framework-ext
  mkdir -p "$FWX/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$FWX/AndroidManifest.xml"
  CONSTS=$(javap -cp "$ANDROID_ALL" -constants 'android.R$attr')
  {
    echo '<resources>'
    for a in $NEW_ATTRS; do
      id=$(echo "$CONSTS" | sed -n "s/.* int $a = \([0-9]*\);/\1/p")
      [ -n "$id" ] || { echo "android:$a is in no android.R\$attr of $ANDROID_ALL" >&2; exit 1; }
      printf '  <attr name="%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>\n' "$a"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$a" "$id"
      echo "  [aapt] android:$a is newer than framework-res.apk: declared at 0x$(printf %08x "$id") in framework-ext.apk" >&2
    done
    echo '</resources>'
  } > "$FWX/res/values/attrs.xml"
  aapt package -f -x -M "$FWX/AndroidManifest.xml" -S "$FWX/res" -F "$FWX/framework-ext.apk"
  INCLUDE_ARGS+=(-I "$FWX/framework-ext.apk")
fi

# Manifest (aapt -M, and so the binary manifest inside resources.ap_ that Robolectric reads): the app's, plus the <application> children of test-only AARs
# (ui-test-manifest declares androidx.activity.ComponentActivity for createComposeRule(); androidx.test:core its
# bootstrap activities). Main AAR manifests (startup providers, work services ...) are deliberately not merged.
TEST_MANIFEST=$AAPT_DIR/manifest/AndroidManifest.xml   # aapt insists on this file name
mkdir -p "$AAPT_DIR/manifest"
{
  sed '/<\/application>/,$d' "$BASE/src/main/AndroidManifest.xml"
  for m in "$T"/aars/test/*/AndroidManifest.xml; do
    [ -f "$m" ] || continue
    awk '/<application[^>]*\/>/{exit} /<\/application>/{p=0} p{print} /<application/{p=1}' "$m"
  done
  sed -n '/<\/application>/,$p' "$BASE/src/main/AndroidManifest.xml"
} > "$TEST_MANIFEST"

ASSETS_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSETS_ARGS=(-A "$BASE/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$TEST_MANIFEST" \
  "${INCLUDE_ARGS[@]}" \
  "${RES_ARGS[@]}" "${ASSETS_ARGS[@]}" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$AAPT_DIR" \
  -F "$AAPT_DIR/resources.ap_" \
  2> >(grep -v '^ResourceType W ' >&2)   # ResTable notes about the framework-ext entries: harmless

echo "[aapt] R.java for $PKG and $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; $AAPT_DIR/resources.ap_"

# ---------------------------------------------------------------- 3. Robolectric config
CFG=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG" "$AAPT_DIR/assets"
ASSETS_DIR=$AAPT_DIR/assets
[ -d "$BASE/src/main/assets" ] && ASSETS_DIR=$BASE/src/main/assets
cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$TEST_MANIFEST
android_merged_assets=$ASSETS_DIR
android_resource_apk=$AAPT_DIR/resources.ap_
android_custom_package=$PKG
EOF
