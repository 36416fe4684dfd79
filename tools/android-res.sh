#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
# Inputs (env): BASEDIR TARGET FRAMEWORK_RES APP_PACKAGE EXTRA_PACKAGES MIN_SDK TARGET_SDK
# Reads $TARGET/aars-main.txt and $TARGET/aars-test.txt (':'-separated .aar paths written by
# maven-dependency-plugin:build-classpath, in Maven's resolution order).
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${FRAMEWORK_RES:?}" "${APP_PACKAGE:?}"
AAPT=${AAPT:-aapt}
AARS_DIR="$TARGET/aars"
GEN_R="$TARGET/generated-sources/r"
GEN_TEST_RES="$TARGET/generated-test-resources/android"
RES_APK="$TARGET/android/resources.ap_"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"

rm -rf "$AARS_DIR" "$GEN_R" "$GEN_TEST_RES" "$TARGET/android"
mkdir -p "$AARS_DIR" "$GEN_R" "$GEN_TEST_RES/com/android/tools" "$TARGET/android" \
         "$TARGET/classes" "$TARGET/test-classes"

# aapt2-era syntax that aapt 1 rejects, rewritten in the unpacked copy (AGP writes one normalized
# values.xml per aar, attributes in alphabetical order):
#  - <id name="x"/>                          -> <item type="id" name="x"/>
#  - <attr format=".." name="android:foo"/>  -> <attr name="android:foo"/>   (a format on a framework attr
#    inside <declare-styleable> is a re-definition for aapt 1: "Attribute android:foo has already been defined")
#  - <dimen name="x">30%</dimen>             -> <item name="x" type="dimen" format="fraction">30%</item>
#    (aapt 1: "Fraction types not allowed")
fix_values() {
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:([^"]+)"#<attr name="android:\1"#g' \
    -e 's#<attr name="android:([^"]+)" format="[^"]*"#<attr name="android:\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
}

# aapt2 <macro name="x">value</macro> (material >= 1.9) does not exist in aapt 1: substitute every
# @macro/x by its value (twice, for macros that use macros) and drop the <macro> lines.
expand_macros() { # res-dir
  local defs f
  defs="$1/../aapt1-macros.tsv"
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$1" --include='*.xml' \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' > "$defs" || true
  [ -s "$defs" ] || return 0
  grep -rlZ -e '@macro/' -e '<macro name=' "$1" --include='*.xml' | while IFS= read -r -d '' f; do
    awk -v defs="$defs" '
      function expand(s,   out, name, rep, guard) {
        out = ""
        while (match(s, /@macro\/[A-Za-z0-9_]+/)) {
          name = substr(s, RSTART + 7, RLENGTH - 7)
          rep = (name in m) ? m[name] : substr(s, RSTART, RLENGTH)
          out = out substr(s, 1, RSTART - 1) rep
          s = substr(s, RSTART + RLENGTH)
        }
        return out s
      }
      BEGIN { FS = "\t"; while ((getline l < defs) > 0) { split(l, a, "\t"); m[a[1]] = a[2] }
              for (k in m) for (i = 0; i < 5 && m[k] ~ /@macro\//; i++) m[k] = expand(m[k]) }
      /<macro name=/ { next }
      { print expand($0) }' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
  done
}

# aapt 1 fails on a reference @id/x that comes before the @+id/x that defines it (aapt2 does not):
# declare every referenced-but-undeclared id in an extra values file.
gen_ids() { # res-dir out-values-file
  local refs decl
  refs=$(grep -rhoE '@id/[A-Za-z0-9_.]+' "$1" --include='*.xml' | sed 's#@id/##' | sort -u || true)
  decl=$(grep -rhoE '<item [^>]*type="id"[^>]*>' "$1" --include='*.xml' \
          | sed -E 's#.*name="([^"]+)".*#\1#' | sort -u || true)
  local missing
  missing=$(comm -23 <(printf '%s\n' "$refs" | sed '/^$/d') <(printf '%s\n' "$decl" | sed '/^$/d'))
  [ -z "$missing" ] && return 0
  mkdir -p "$(dirname "$2")"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    printf '%s\n' "$missing" | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'; } > "$2"
}

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }  # build-classpath writes no final newline

res_args=()
packages=()
package_rtxt_files=()
declare -A seen=()

explode() { # aar dest-classes-dir
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d="$AARS_DIR/$name"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -Z1 "$d/classes.jar" | grep '\.class$' | sed "s#\$# $name#" >> "$TARGET/android/aar-classes.txt" || true
    unzip -q -o "$d/classes.jar" -d "$dest"
  fi
  if [ -d "$d/libs" ]; then
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" || true; done
  fi
}

while read -r aar; do
  seen[$aar]=1
  explode "$aar" "$TARGET/classes"
  d="$AARS_DIR/$(basename "$aar" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_values "$d/res"
    expand_macros "$d/res"
    gen_ids "$d/res" "$d/res/values/zz-aapt1-ids.xml"
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && { packages+=("$pkg"); package_rtxt_files+=("$d/R.txt"); }
  fi
done < <(split "$TARGET/aars-main.txt")

# test-scope-only aars (e.g. androidx.test:monitor from robolectric): classes only, on the test classpath
while read -r aar; do
  [ -n "${seen[$aar]:-}" ] && continue
  explode "$aar" "$TARGET/test-classes"
done < <(split "$TARGET/aars-test.txt")

# all aar classes land in one directory: a class shipped by two aars would silently depend on unzip order
dups=$(awk '{ n[$1]++; who[$1] = who[$1] " " $2 } END { for (c in n) if (n[c] > 1) print c ":" who[c] }' \
       "$TARGET/android/aar-classes.txt" 2>/dev/null | sort | head -5)
[ -n "$dups" ] && printf 'android-res: WARNING class in more than one aar (first 5):\n%s\n' "$dups" >&2

app_extra_res="$TARGET/android/app-ids-res"
gen_ids "$BASEDIR/src/main/res" "$app_extra_res/values/ids.xml"
[ -d "$app_extra_res" ] && res_args=(-S "$app_extra_res" "${res_args[@]}")


# Optional (FRAMEWORK_SHIM=true, ANDROID_ALL_JAR=...): framework resources newer than framework-res.apk.
# aapt only knows API 29's android:* names. Every public android.R name of android-all (API 35) that
# framework-res.apk lacks (android:attr/lStar, @android:color/system_neutral1_1000, ...) is declared with its
# real id in a tiny extra "android" package (aapt -x => package id 0x01) passed as a second -I.
# Values are dummies: at test time Robolectric resolves these ids in android-all's own framework resources.
build_framework_shim() { # -> prints the path of the shim apk
  local dir="$TARGET/android/framework-shim" t
  rm -rf "$dir"; mkdir -p "$dir/classes" "$dir/res/values"
  unzip -q -o "$ANDROID_ALL_JAR" 'android/R$*.class' -x 'android/R$styleable.class' -d "$dir/classes"
  "$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
    | sed -n -E 's/^ +spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+):.*/\1 \2/p' | sort -u > "$dir/have.txt"
  local classes=()
  for f in "$dir"/classes/android/R\$*.class; do t=${f##*/R\$}; classes+=("android.R\$${t%.class}"); done
  javap -constants -cp "$dir/classes" "${classes[@]}" \
    | awk '/^public final class android.R\$/ { t=$4; sub(/.*\$/, "", t); sub(/ .*/, "", t) }
           /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ { n=$5; v=$7; sub(/;/, "", v); print t, n, v }' \
    | awk '$1 == "style" { gsub(/_/, ".", $2) } { print }' > "$dir/all.txt"
  awk 'FNR==NR { have[$1 " " $2] = 1; next } !(($1 " " $2) in have)' "$dir/have.txt" "$dir/all.txt" > "$dir/missing.txt"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    awk '{
      id = sprintf("0x%08x", $3); t = $1; n = $2; def = ""
      if (t == "attr") def = "<attr name=\"" n "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
      else if (t == "color" || t == "drawable") def = "<" t " name=\"" n "\">#00000000</" t ">"
      else if (t == "dimen") def = "<dimen name=\"" n "\">0dp</dimen>"
      else if (t == "string") def = "<string name=\"" n "\">" n "</string>"
      else if (t == "integer") def = "<integer name=\"" n "\">0</integer>"
      else if (t == "bool") def = "<bool name=\"" n "\">false</bool>"
      else if (t == "id") def = "<item type=\"id\" name=\"" n "\"/>"
      else if (t == "style") def = "<style name=\"" n "\"/>"
      if (def != "") { print "    " def; print "    <public type=\"" t "\" name=\"" n "\" id=\"" id "\"/>" }
    }' "$dir/missing.txt"
    echo '</resources>'
  } > "$dir/res/values/shim.xml"
  printf '<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$dir/AndroidManifest.xml"
  "$AAPT" package -f -x -M "$dir/AndroidManifest.xml" -S "$dir/res" -F "$dir/shim.apk" >&2
  echo "android-res: framework shim: $(grep -c '<public' "$dir/res/values/shim.xml") resources newer than $(basename "$FRAMEWORK_RES")" >&2
  echo "$dir/shim.apk"
}

include_args=(-I "$FRAMEWORK_RES")
ASSETS=""; [ -d "$BASEDIR/src/main/assets" ] && ASSETS="$BASEDIR/src/main/assets"
if [ "${FRAMEWORK_SHIM:-false}" = true ] && [ -n "${ANDROID_ALL_JAR:-}" ]; then
  include_args+=(-I "$(build_framework_shim)")
fi

# R for the app package and for the packages named in EXTRA_PACKAGES: full R.java from aapt.
extra=$(printf '%s\n' ${EXTRA_PACKAGES//:/ } | awk 'NF && !s[$0]++' | grep -vx "$APP_PACKAGE" | paste -sd: - || true)

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  ${MIN_SDK:+--min-sdk-version "$MIN_SDK"} ${TARGET_SDK:+--target-sdk-version "$TARGET_SDK"} \
  -M "$MANIFEST" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  ${ASSETS:+-A "$ASSETS"} \
  "${include_args[@]}" \
  -J "$GEN_R" --output-text-symbols "$TARGET/android" \
  ${extra:+--extra-packages "$extra"} \
  -F "$RES_APK"
set +x

# R for every library package: only the symbols listed in that library's R.txt, with the final ids
# from the app's R.txt (what AGP does; the full R in each of ~30 packages is ~66 MB of Java).
gen_lib_r() { # package lib-R.txt...
  local pkg=$1; shift
  local out="$GEN_R/${pkg//.//}/R.java"
  [ -f "$out" ] && return 0    # already generated by aapt (app or EXTRA_PACKAGES)
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v appr="$TARGET/android/R.txt" '
    FILENAME != appr { want[$2 " " $3] = 1; nwant++; next }
    ($2 " " $3) in want {
      t = $2; if (!(t in seen)) { seen[t] = 1; order[++n] = t }
      if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); body[t] = body[t] "    public static final int[] " $3 " = " v ";\n" }
      else body[t] = body[t] "    public static final int " $3 " = " $4 ";\n"
      found++
    }
    END {
      printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= n; i++) { t = order[i]; printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t] }
      print "}"
      if (found < nwant) printf "android-res: WARNING %s: %d of %d R.txt symbols not in the app R.txt\n", pkg, nwant - found, nwant > "/dev/stderr"
    }' "$@" "$TARGET/android/R.txt" > "$out"
}
declare -A pkg_rtxt=()
for i in "${!packages[@]}"; do
  pkg=${packages[$i]}
  pkg_rtxt[$pkg]="${pkg_rtxt[$pkg]:-} ${package_rtxt_files[$i]}"
done
for pkg in "${!pkg_rtxt[@]}"; do
  # shellcheck disable=SC2086
  gen_lib_r "$pkg" ${pkg_rtxt[$pkg]}
done

cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs, aapt R packages: $APP_PACKAGE${extra:+:$extra}, library R packages: ${#pkg_rtxt[@]}"
