#!/bin/sh
# The start: builds the app and its stand-ins, then runs the stand-in server and robot and the app under Robolectric
# (standin.StandinHost), driven by commands on standard input.
# Usage: ./start.sh [mobile]   Environment: BUILD_DIR (default target), JAVA_OPTS (e.g. -Dstandin.robotSerial=HL0001)
set -e
cd "$(dirname "$0")"
B=$(realpath -m "${BUILD_DIR:-target}")
mvn -q -B -Dstyle.color=never -Dbuild.dir="$B" test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$B/classpath.txt"
exec java $JAVA_OPTS --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
    -cp "$B/test-classes:$B/classes:$(cat "$B/classpath.txt"):$B/monitor/classes.jar:$B/generated-test-config" \
    standin.StandinHost "$@"
