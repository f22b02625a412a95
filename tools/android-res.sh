#!/usr/bin/env bash
# Builds the binary resource apk + library R classes for a Robolectric-only Android build under plain Maven.
#
#   tools/android-res.sh <basedir> <builddir> <appPackage>
#
# Inputs : <builddir>/aar-files/*.aar  (copied there by maven-dependency-plugin:copy-dependencies)
#          <basedir>/src/main/AndroidManifest.xml, <basedir>/src/main/res, <basedir>/src/main/java/<pkg>/R.java
# Outputs: <builddir>/classes/...                     classes.jar (+ libs/*.jar) of every AAR, unpacked
#          <builddir>/generated-sources/aapt/...       R.java for every library package (NOT for the app package)
#          <builddir>/android/resources.apk            binary resources (resources.arsc + compiled xml)
#          <builddir>/generated-test-resources/com/android/tools/test_config.properties
# Tools  : aapt2 (and aapt for the final id check), both from Debian's 'aapt' package
# Env    : FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk (Debian android-framework-res, API 29)
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$(cd "$2" && pwd)
APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

A="$OUT/android"            # work dir
GEN="$OUT/generated-sources/aapt"
CLASSES="$OUT/classes"
TESTRES="$OUT/generated-test-resources"

command -v aapt2 >/dev/null || { echo "android-res: aapt2 not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# ---- up-to-date check: skip everything if no input changed since the last successful run --------------------
# (aar-files/ is wiped and re-copied by Maven on every build, so compare its content, not its mtimes)
STAMP="$A/.stamp"
STATE=$( { echo "$FRAMEWORK_RES"; md5sum "$0";
           (cd "$OUT/aar-files" && md5sum -- *.aar); } | md5sum )
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$STATE" ] && [ -f "$A/resources.apk" ] \
   && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/assets" \
                   "$BASE/src/main/java/${APP_PKG//.//}/R.java" "$0" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-res: up to date"
  exit 0
fi

rm -rf "$A" "$GEN"
mkdir -p "$A/aars" "$A/lib-res" "$GEN" "$CLASSES" "$TESTRES/com/android/tools"

# ---- 1. unpack AARs: classes.jar (+ libs/*.jar) into target/classes, res/ into a patched copy ---------------
LIB_PKGS=()
RES_DIRS=()       # library res dirs in file-name order (groupId.artifactId); earlier = higher priority on conflicts
for aar in "$OUT"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  d="$A/aars/$name"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$CLASSES"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then LIB_PKGS+=("$pkg"); fi
    cp -r "$d/res" "$A/lib-res/$name"
    RES_DIRS+=("$A/lib-res/$name")
  fi
done

# ---- 2. patch library resources that the (API 29, Android 10) Debian aapt2 + framework-res reject ------------
files_with() { grep -rlE -- "$1" "$2" || true; }   # no match is not an error
patch_res() {
  local r=$1
  # <macro> (material >= 1.8): inline @macro/x references, then drop the <macro> elements
  if grep -q '<macro ' "$r/values/values.xml" 2>/dev/null; then
    grep -ho '<macro name="[^"]*">[^<]*</macro>' "$r"/values*/*.xml \
      | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$A/macros.sed"
    files_with '@macro/' "$r" | xargs -r sed -i -f "$A/macros.sed"
    sed -i '/<macro name=/d' "$r"/values*/*.xml
  fi
  # android:lStar (API 31) is unknown to framework-res API 29
  files_with 'lStar' "$r" | xargs -r sed -i -e '/<attr name="android:lStar"\/>/d' -e 's/ android:lStar="[^"]*"//g'
  # resources for API >= 30 reference framework symbols (system_* colors, new attrs) that API 29 lacks
  find "$r" -maxdepth 1 -type d -regex '.*-v3[0-9]$' -exec rm -rf {} +
}
for r in "${RES_DIRS[@]}"; do patch_res "$r"; done

# ---- 3. app res copy + public.xml generated from the hand-kept R.java (the ids there are the source of truth)
mkdir -p "$A/app-res"
cp -r "$BASE/src/main/res/." "$A/app-res/"
RJAVA="$BASE/src/main/java/${APP_PKG//.//}/R.java"
if [ -f "$RJAVA" ]; then
  # all names declared anywhere (app + libs) so that R field names (dots -> '_') can be mapped back
  cat "$A"/app-res/values*/*.xml "${RES_DIRS[@]/%//values/values.xml}" 2>/dev/null \
     | grep -o 'name="[^"]*"' | sed 's/name="\([^"]*\)"/\1/' | sort -u > "$A/names.txt"
  # what src/main/res defines, as "type/field" (R.java also names resources that src/main/res does not define:
  # only the defined ones get <public>)
  { for f in "$BASE"/src/main/res/*/*; do
      [ -f "$f" ] || continue
      dir=$(basename "$(dirname "$f")"); type=${dir%%-*}; name=$(basename "$f"); name=${name%%.*}
      if [ "$type" = values ]; then
        sed -nE -e 's#.*<(string|color|dimen|style|attr|integer|bool|drawable|plurals) name="([^"]*)".*#\1/\2#p' \
                -e 's#.*<(string|integer)-array name="([^"]*)".*#array/\2#p' \
                -e 's#.*<item name="([^"]*)" type="([^"]*)".*#\2/\1#p' -e 's#.*<item type="([^"]*)" name="([^"]*)".*#\1/\2#p' "$f"
      else echo "$type/$name"; fi
      { grep -ho '@+id/[A-Za-z0-9_]*' "$f" || true; } | sed 's#@+id/#id/#'
    done; } | tr '.:-' '___' | sort -u > "$A/defined.txt"
  awk -v names="$A/names.txt" -v defined="$A/defined.txt" '
    BEGIN { while ((getline n < names) > 0) { k = n; gsub(/[.:-]/, "_", k); real[k] = n }
            while ((getline d < defined) > 0) def[d] = 1 }
    /class[ \t]+[A-Za-z_]+[ \t]*\{/ { for (i = 1; i <= NF; i++) if ($i == "class") { t = $(i+1); sub(/\{.*/, "", t) } }
    /static[ \t]+(final[ \t]+)?int[ \t]+[A-Za-z0-9_]+[ \t]*=/ && t != "styleable" {
      line = $0; sub(/.*[ \t]int[ \t]+/, "", line); name = line; sub(/[ \t]*=.*/, "", name)
      if (!((t "/" name) in def)) next
      v = line; sub(/^[^=]*=[ \t]*/, "", v); sub(/[ \t]*;.*/, "", v)
      if (v ~ /^0[xX]/) id = tolower(v); else id = sprintf("0x%08x", v + 0)
      rn = (t == "style" && (name in real)) ? real[name] : name
      printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, rn, id
    }' "$RJAVA" > "$A/public.body"
  mkdir -p "$A/app-res/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$A/public.body"; echo '</resources>'; } \
    > "$A/app-res/values/public.xml"
fi

# ---- 4. manifest: the app's own manifest is enough for Robolectric; library manifests are not merged --------
cp "$BASE/src/main/AndroidManifest.xml" "$A/AndroidManifest.xml"

# R classes for the libraries: aapt2 writes ONE full R into a throwaway package and every library package gets a
# tiny R whose nested classes extend it (static field access resolves through superclasses).
BASE_PKG="$APP_PKG.aaptr"
# assets: Robolectric 4.18 ignores android_merged_assets in binary mode and reads assets from the apk, so pack them
ASSET_ARGS=()
if [ -d "$BASE/src/main/assets" ]; then ASSET_ARGS=(-A "$BASE/src/main/assets"); fi
mkdir -p "$A/r-out" "$A/flat"
R_ARGS=()
# everything is an overlay (-R, last one wins): libraries lowest priority first, the app LAST. (A plain input file
# is merged BEFORE all overlays, so passing app.zip as a plain input would let library values override the app's.)
for (( i=${#RES_DIRS[@]}-1; i>=0; i-- )); do
  r=${RES_DIRS[$i]}; z="$A/flat/$(basename "$r").zip"
  aapt2 compile --dir "$r" -o "$z"; R_ARGS+=(-R "$z")
done
aapt2 compile --dir "$A/app-res" -o "$A/flat/app.zip"
aapt2 link --auto-add-overlay --non-final-ids --no-version-vectors \
     --manifest "$A/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${R_ARGS[@]}" -R "$A/flat/app.zip" \
     ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
     --custom-package "$BASE_PKG" --java "$A/r-out" -o "$A/resources.apk" --emit-ids "$A/emitted-ids.txt"

# verify: every id of the hand-kept R.java really got that id in the binary table
if [ -f "$A/public.body" ]; then
  aapt dump resources "$A/resources.apk" > "$A/dump.txt"
  bad=$(grep '<public ' "$A/public.body" | sed -E 's#.*type="([^"]*)" name="([^"]*)" id="([^"]*)".*#\3 \1/\2#' \
        | while read -r id tn; do grep -q "spec resource $id $APP_PKG:$tn:" "$A/dump.txt" || echo "$id $tn"; done)
  if [ -n "$bad" ]; then echo "android-res: ids in R.java not honoured by aapt2:" >&2; echo "$bad" >&2; exit 1; fi
fi

# keep library R classes only; the app's R is the hand-kept source file
cp -r "$A/r-out/." "$GEN/"
rm -f "$GEN/${APP_PKG//.//}/R.java"
base="$GEN/${BASE_PKG//.//}/R.java"
sed -i -E 's/^(\s*public static) final class /\1 class /' "$base"
nested=$(grep -oE '^\s*public static class [A-Za-z_]+' "$base" | awk '{print $4}')
for pkg in $(printf '%s\n' "${LIB_PKGS[@]}" | sort -u); do
  mkdir -p "$GEN/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for c in $nested; do echo "  public static class $c extends $BASE_PKG.R.$c {}"; done
    echo "}"; } > "$GEN/${pkg//.//}/R.java"
done
# androidx.core reads R.styleable.ColorStateListItem_android_lStar; we had to strip android:lStar (API 31) from the
# styleable, so alias that index to the app-namespace lStar attr of the same styleable (same fallback behaviour)
files_with '_lStar\s*=' "$GEN" | xargs -r sed -i -E \
  's/^(\s*public static int )([A-Za-z0-9_]+)_lStar\s*=\s*([0-9]+);/&\n\1\2_android_lStar=\3;/'

# ---- 5. Robolectric's build-system integration file ------------------------------------------------------
# Robolectric 4.18.1 (DefaultManifestFactory) reads exactly: android_resource_apk, android_merged_manifest,
# android_custom_package (optional; defaults to the manifest's package). android_merged_assets is not read.
cat > "$TESTRES/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$A/resources.apk
android_merged_manifest=$A/AndroidManifest.xml
android_custom_package=$APP_PKG
EOF
echo "$STATE" > "$STAMP"
