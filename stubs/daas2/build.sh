#!/bin/sh
# Builds the DAAS2 stand-in libraries (see daas2ns.c) into the folder given as $1,
# to be passed to the verifier as -Ddaas2LibsPath.
set -e
src=$(dirname "$0")
mkdir -p "$1"
for lib in fsclm fssysutil daasutil; do
	gcc -shared -fPIC -o "$1/lib$lib.so" "$src/$lib.c"
done
gcc -shared -fPIC -o "$1/libdaas2ns.so" "$src/daas2ns.c" -lcrypto
