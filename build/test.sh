#!/bin/bash
# Runs tests in a build folder of its own, so that several can run at once.
# Usage: build/test.sh NAME [TestClass[#method]]   (NAME: a short tag, e.g. the part's name)
cd "$(dirname "$0")/.."
name=$1; shift
mvn -B -q -DbuildDir="$PWD/target-$name" test ${1:+-Dtest=$1} -Dsurefire.failIfNoSpecifiedTests=false
rc=$?
cat target-$name/surefire-reports/*.txt 2>/dev/null | grep -E "Tests run|FAIL" | head -20
exit $rc
