#!/bin/bash
# Run by exec-maven-plugin in generate-sources (cwd = ${basedir}).
# 1. unzip each AAR that maven-dependency-plugin copied to target/aars (main) and
#    target/test-aars (test); put classes.jar + libs/*.jar contents into
#    target/classes resp. target/test-classes (both are on Maven's class paths).
# 2. compile src/main/res + every AAR's res/ with aapt -> R.java + target/resources.ap_
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk

unpack() { # <dir with .aar files> <class output dir> [dir of AARs to skip]
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ -n "${3:-}" ] && [ -e "$3/${aar##*/}" ] && continue
    d="${aar%.aar}"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes $T/aars

res=(-S src/main/res) pkgs=()
for d in $T/aars/*/; do
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p $T/generated-sources/r

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
