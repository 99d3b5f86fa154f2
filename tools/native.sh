#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): compiles the native stand-in library
# (stubs/native/speProvider.c) with gcc for this machine's architecture into target/native.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libspeProvider.so" "$base/stubs/native/speProvider.c"
