#!/usr/bin/env bash
# Unpacks the support-library AARs, links the resources with aapt into R and resources.ap_,
# and builds the native engine stand-ins of stubs/native with gcc.
# Called by Maven in generate-sources: android-prepare.sh <build dir> <framework-res.apk> <java.home>
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
out="$1"; framework="$2"; jhome="$3"
aars="$out/aars"; gen="$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes" "$gen" "$out/native"

res_args=(); packages=()
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  target="$out/classes"
  case "$(basename "$aar")" in androidx.test.*) target="$out/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -F "$out/resources.ap_"

for lib in "$base"/stubs/native/*/; do
  [ -d "$lib" ] || continue
  name=$(basename "$lib")
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" -o "$out/native/lib$name.so" "$lib"/*.c -lm
done
