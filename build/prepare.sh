#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's aapt
# over the app's res and every AAR's res to make the R classes and the resource package.
set -euo pipefail
T=${1:-target}
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for f in "$T"/aar-files/*.aar "$T"/test-aar-files/*.aar; do
  [ -f "$f" ] || continue
  d="$T/aars/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  case "$f" in
    */test-aar-files/*) dest="$T/test-classes" ;;
    *) dest="$T/classes" ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'; done
done
args=()
pkgs="com.web:com.play.fakefun.sta:com.dornerex.downloader:com.dornerex.android.bilingclient"
for d in "$T"/aars/*; do
  case "$d" in */monitor-*|*/espresso-*) continue ;; esac
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$pkgs" -F "$T/app.ap_"
