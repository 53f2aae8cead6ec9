#!/bin/bash
# The start: builds, starts the stand-in server (stubs/server) on this machine, points the SDK at it
# with the setting PPSSDK_SERVER and runs the host example (example/) under Robolectric.
set -e
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
java -cp "$(cat build/sdk/target/test-cp.txt):build/sdk/target/test-classes" standin.StandInServer "$PORT" stubs/server/data.json &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
sleep 2
PPSSDK_SERVER="http://127.0.0.1:$PORT" mvn -q -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
