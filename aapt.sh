#!/bin/bash
# Run by Maven at generate-sources, after dependency:copy-dependencies put every AAR in target/aar/.
# 1) unzips each AAR and merges its classes.jar (and libs/*.jar) into target/classes,
# 2) builds the asset databases (content.db, user.db) from src/main/sql/*.sql with sqlite3,
# 3) compiles app + AAR resources (+ those assets) with aapt into target/app.apk,
#    and R.java for the app and for every library package into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
out=$PWD/target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out/classes"
  done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$out/assets"
for s in src/main/sql/*.sql; do
  db="$out/assets/$(basename "${s%.sql}").db"
  rm -f "$db" && sqlite3 "$db" < "$s"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" \
  -A "$out/assets" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$out/generated-sources/r" \
  -F "$out/app.apk"
