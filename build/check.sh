#!/bin/bash
# Compiles the whole tree (all of src/main/java, excludes ignored) and writes every error to
# target/check/errors.txt; prints the error count per top folder, or for paths matching $1.
# Usage: build/check.sh [path-regex]   (run from the project root; regenerates R first)
cd "$(dirname "$0")/.."
mkdir -p target/check
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
bash build/prepare.sh >target/check/aapt.txt 2>&1 || { grep -v skipping target/check/aapt.txt | head -20; echo "aapt failed"; }
out=$(mktemp -d)
find src/main/java -name '*.java' ! -name '*.2.java' > $out/files
find target/generated-sources/r -name '*.java' >> $out/files
javac -J-Xmx4g -d $out/classes -cp "target/classes:$(cat target/cp.txt)" -proc:none -nowarn -encoding UTF-8 \
  -Xmaxerrs 1000000 -Xdiags:compact @$out/files > target/check/errors.txt.$$ 2>&1
mv target/check/errors.txt.$$ target/check/errors.txt
rm -rf $out
grep -E '^src/.*\.java:[0-9]+: error' target/check/errors.txt > target/check/lines.txt
if [ -n "$1" ]; then
  grep -E "$1" target/check/lines.txt | wc -l
else
  sed -E 's#^src/main/java/([^/]+/[^/]+).*#\1#' target/check/lines.txt | sort | uniq -c | sort -rn | head -60
fi
