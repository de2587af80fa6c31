#!/usr/bin/env bash
# Unzips each AAR under target/aar/<name>/ and merges its classes.jar and libs/*.jar into target/classes.
set -euo pipefail
cd target
rm -rf aar && mkdir -p aar classes
for f in aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "aar/$n"
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' || true
  done
done
