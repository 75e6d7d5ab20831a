#!/bin/bash
# Compiles the whole tree (all of src/main/java, excludes ignored) and lists the errors.
# Usage: build/check.sh [path-regex]   from anywhere; regenerates R first.
# With a regex: prints the error lines (with javac's detail) of files whose path matches it.
# Without: the error count per folder. Whole output: target/check/errors-<pid>.txt
cd "$(dirname "$0")/.."
mkdir -p target/check
out=$(mktemp -d)
err=target/check/errors-$$.txt
(
  flock 9
  [ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
  [ -d target/aars ] || mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aars >/dev/null
  bash build/prepare.sh >$out/aapt.txt 2>&1 || { grep -v skipping $out/aapt.txt | head -30; echo "AAPT FAILED: R.java is stale"; }
  find src/main/java -name '*.java' ! -name '*.2.java' > $out/files
  find target/generated-sources/r stubs/java -name '*.java' >> $out/files
  javac -J-Xmx4g -d $out/classes -cp "target/classes:$(cat target/cp.txt)" -proc:none -nowarn -encoding UTF-8 \
    -Xmaxerrs 1000000 @$out/files > $err 2>&1
) 9>target/check.lock
rm -rf $out
if [ -n "$1" ]; then
  awk -v re="$1" '/^(src|stubs)\/.*\.java:[0-9]+: error/ {show = ($0 ~ re)} /^src\/.*\.java:[0-9]+: (error|warning)/ && !/error/ {show=0} show' $err
  echo "== $(grep -E '^(src|stubs)/.*\.java:[0-9]+: error' $err | grep -cE "$1") errors matching '$1' (all: $(grep -cE '^src/.*\.java:[0-9]+: error' $err)); note: javac shows later-stage errors only once the earlier ones are gone"
else
  grep -E '^(src|stubs)/.*\.java:[0-9]+: error' $err | sed -E 's#^src/main/java/(([^/]+/){1,4}).*#\1#' | sort | uniq -c | sort -rn | head -80
fi
