#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of each AAR that Maven fetched on the class path
# (main AARs into target/classes, test-only ones into target/test-classes), then makes R with Debian's
# aapt from src/main/res and the AARs' res, for every package the code reads R from, all with the same ids.
set -euo pipefail
fw=$1
root=$(cd "$(dirname "$0")/.." && pwd)
t=${2:-$root/target}
x=$t/aar/x
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$t/test-classes" "$x"
unpack() { # <aar> <classes dir>
  local d=$x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}
res=() pkgs=(com.lanlerio.dawoodwatches com.lanlerio.aqsh com.bytedance com.jph.takephoto com.yandex.mobile.ads)
for a in "$t"/aar/main/*.aar; do
  unpack "$a" "$t/classes"
  d=$x/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then
    # aapt v1 reads <item type="id"/> but not the short <id/> tag, nor a format on a framework attr
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$t"/aar/test/*.aar; do
  [ -f "$a" ] && unpack "$a" "$t/test-classes"
done
assets=()
# aapt v1 refuses file names that are not ASCII (the app's font has one): fonts go into the package after it
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets" --ignore-assets '!.svn:!.git:.*:*~:*.ttf')
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$root/src/main/res" "${res[@]}" "${assets[@]}" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
if [ -d "$root/src/main/assets/fonts" ]; then
  rm -rf "$t/fonts"; mkdir -p "$t/fonts/assets"; cp -r "$root/src/main/assets/fonts" "$t/fonts/assets/"
  jar -u -M -0 -f "$t/app.ap_" -C "$t/fonts" assets
fi
javac -nowarn -d "$t/classes" $(find "$gen" -name R.java)
# R's ids are constants compiled into the classes that read them: when they change, everything is compiled again
sum=$(cat $(find "$gen" -name R.java | sort) | md5sum | cut -d' ' -f1)
if [ "$(cat "$t/r.sum" 2>/dev/null)" != "$sum" ]; then
  rm -rf "$t/maven-status/maven-compiler-plugin"
  echo "$sum" > "$t/r.sum"
fi
