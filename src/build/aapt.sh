#!/bin/bash
# Links app res + every unpacked AAR's res with Debian aapt; writes R.java for app + library packages and a resource apk.
set -euo pipefail
BASE="$1"; TARGET="$2"; FRAMEWORK="${3:-/usr/share/android-framework-res/framework-res.apk}"
AARS="$TARGET/aars"
RDIR="$TARGET/generated-sources/r"
mkdir -p "$RDIR"
args=(); pkgs=()
for d in "$AARS"/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era syntax that Debian's aapt(1) rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
      ${STRIP_LSTAR:+-e '/<attr name="android:lStar"[[:space:]]*\/>/d'} {} +
    # aapt(1) rejects an android: attr listed twice in one <declare-styleable> (aapt2 tolerates it)
    for vx in "$d"/res/values*/*.xml; do
      [ -f "$vx" ] || continue
      grep -q '<declare-styleable' "$vx" || continue
      awk '/<declare-styleable/{delete seen}
           match($0,/<attr name="android:[^"]*"[[:space:]]*\/>/){k=substr($0,RSTART,RLENGTH); gsub(/[[:space:]]/,"",k); if(k in seen) next; seen[k]=1}
           {print}' "$vx" > "$vx.tmp" && mv "$vx.tmp" "$vx"
    done
    # an @id/ that aapt2 declares on first use, aapt(1) only with @+id/
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    # <macro> (aapt2 only): put each macro's value where @macro/name stands, then drop the macros
    if grep -rqs '<macro ' "$d/res"/values*/; then
      python3 - "$d/res" <<'PY'
import os, re, sys
res = sys.argv[1]
macros = {}
for root, _, files in os.walk(res):
    for f in files:
        if f.endswith('.xml'):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f), encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()
for root, _, files in os.walk(res):
    for f in files:
        if f.endswith('.xml'):
            p = os.path.join(root, f)
            t = open(p, encoding='utf-8').read()
            n = re.sub(r'[ \t]*<macro name="[^"]+">[^<]*</macro>\n?', '', t)
            for _ in range(3):
                n = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), n)
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)
PY
    fi
    # resources for API levels the API-29 framework-res cannot describe (only if asked)
    if [ -n "${STRIP_V31:-}" ]; then find "$d/res" -maxdepth 1 -type d -regex '.*-v3[1-9]\(-.*\)?$' -exec rm -rf {} +; fi
    args+=(-S "$d/res")
  fi
done
set -x
# the app's assets (animations the code loads by name) go into the resource apk beside res
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${assets[@]}" \
  -S "$BASE/src/main/res" "${args[@]}" \
  -I "$FRAMEWORK" \
  -J "$RDIR" -F "$TARGET/app-resources.ap_"
set +x
# each library package's R holds the app's values (what --extra-packages writes): its classes extend
# the app's R classes, whose fields the JVM finds through the superclass, so javac reads the values once
APP_R=$(find "$RDIR" -path '*/com/zalbevia/student/R.java')
sed -i -E 's/^(    public static) final class /\1 class /' "$APP_R"
R_CLASSES=$(sed -n -E 's/^    public static class ([A-Za-z_0-9]+) .*/\1/p' "$APP_R")
for p in "${pkgs[@]}"; do
  [ "$p" = com.zalbevia.student ] && continue
  mkdir -p "$RDIR/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $R_CLASSES; do echo "    public static class $c extends com.zalbevia.student.R.$c {}"; done
    echo "}"; } > "$RDIR/${p//.//}/R.java"
done
# library code reads R.styleable.ColorStateListItem_android_lStar; alias it to the library's own lStar attr index
if [ -n "${STRIP_LSTAR:-}" ]; then
  find "$RDIR" -name R.java -exec sed -i -E 's#^([[:space:]]*public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar = \3;#' {} +
fi
