#!/bin/bash
# Fetches the React Native community modules that the app's StudentApp/PackageList name, from npm,
# and unpacks their Android sources into target/npm/<name> (once; a clean build fetches again).
set -euo pipefail
OUT="$1/npm"
mkdir -p "$OUT"
for spec in react-native-orientation-locker@1.7.0 rn-fetch-blob@0.12.0 lottie-react-native@6.7.2; do
  name="${spec%@*}"
  [ -d "$OUT/$name/android" ] && continue
  tgz=$(cd "$OUT" && npm pack --silent "$spec" | tail -1)
  mkdir -p "$OUT/$name"
  tar xzf "$OUT/$tgz" -C "$OUT/$name" --strip-components=1 package/android
  rm -f "$OUT/$tgz"
done
