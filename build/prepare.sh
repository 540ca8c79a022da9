#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, links the app's resources with theirs
# through aapt (R classes for every package) and builds the native stand-in library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/native
res=() pkgs=(com.zenlabex.android.nc7000_3a_fs.fsasm com.zenlabex.android.nc7000_3a_fs.fsclient com.zenlabex.android.kycasm)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x "META-INF/*" 2>/dev/null || true; fi
  case "$d" in */support-compat-*) continue;; esac   # classes only: its attrs clash with androidx core's
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
if ls stubs/native/*.c >/dev/null 2>&1; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O1 -I"$jh/include" -I"$jh/include/linux" -o $T/native/libfsasm_jni.so stubs/native/*.c -lm
fi
