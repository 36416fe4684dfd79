#!/usr/bin/env bash
# Builds the stand-ins for the scanner's native libraries (stubs/native: libopencv_java3.so and
# libScanner.so, which com.scanlibrary.ScanActivity loads) for this machine into OUTDIR, for
# -Djava.library.path=OUTDIR. Needs gcc and the JNI headers of a JDK (the one running `java`, or
# JAVA_HOME's, or any under /usr/lib/jvm).
set -euo pipefail
out=${1:?usage: tools/native-stubs.sh OUTDIR}
root=$(cd "$(dirname "$0")/.." && pwd)
src="$root/stubs/native"

inc=
for jdk in "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")" "${JAVA_HOME:-}" /usr/lib/jvm/*; do
  if [ -n "$jdk" ] && [ -f "$jdk/include/jni.h" ] && [ -d "$jdk/include/linux" ]; then inc=$jdk/include; break; fi
done
[ -n "$inc" ] || { echo "native-stubs: no JDK with include/jni.h found" >&2; exit 1; }

mkdir -p "$out"
cc=${CC:-gcc}
"$cc" -shared -fPIC -O2 -o "$out/libopencv_java3.so" "$src/opencv_java3.c"
"$cc" -shared -fPIC -O2 -Wall -I"$inc" -I"$inc/linux" -o "$out/libScanner.so" "$src/scanner.c" -lm
echo "native-stubs: built libopencv_java3.so and libScanner.so ($(uname -m)) in $out"
