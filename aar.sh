#!/usr/bin/env bash
# Called by Maven (generate-sources) after dependency:build-classpath listed every AAR in target/aars.txt.
# 1) unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes  -> compile + test class path
# 2) links app res + AAR res with aapt v1 against API 29 framework-res -> R.java + target/app-res.apk
# 3) compiles the generated R.java files into target/classes (so kotlinc sees them)
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
rm -rf $T/aar $T/gen && mkdir -p $T/classes $T/gen
res=() pkgs=() i=0
IFS=: read -ra aars < $T/aars.txt || true  # written by dependency:build-classpath (AAR paths in ~/.m2)
for aar in "${aars[@]}"; do
  d=$T/aar/$((i++))-$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" -d "$d" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then  # aapt v1 knows <item type="id">, not the newer <id> tag
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res"); fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$FW" -M src/main/AndroidManifest.xml -A src/main/assets \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/gen -F $T/app-res.apk
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen -name '*.java')
