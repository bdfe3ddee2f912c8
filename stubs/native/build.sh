#!/usr/bin/env bash
# Builds the stand-in native library cerod (stubs/native/cerod.c) into target/native/libcerod.so, for this
# machine's architecture (x86-64 or Arm alike). Tests find it through -Djava.library.path=target/native.
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target/native
gcc -shared -fPIC -O2 -o target/native/libcerod.so stubs/native/cerod.c
