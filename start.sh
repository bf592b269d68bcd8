#!/usr/bin/env bash
# Starts the app under Robolectric (the host runner, com.xh.assist.host.AppRunner) with the stub
# server standing in for its remote servers.
#   ./start.sh [script-file] [data-dir]
# script-file: the steps to play (default: read them from stdin); data-dir: default example/data.
set -euo pipefail
cd "$(dirname "$0")"

SCRIPT="${1:--}"
DATA="${2:-example/data}"
PORT=80
MVN="${MVN:-mvn}"   # e.g. MVN="flock /tmp/mvn.lock mvn" where builds share a machine

# 1. build (offline first)
$MVN -q -o test-compile || $MVN -q test-compile
if [ ! -s cp.txt ]; then
  $MVN -q -o dependency:build-classpath -Dmdep.outputFile=cp.txt -Dmdep.includeScope=test \
    || $MVN -q dependency:build-classpath -Dmdep.outputFile=cp.txt -Dmdep.includeScope=test
fi

# 2. the stub server, stopped when this script ends
if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
  echo "127.0.0.1:$PORT is in use: stop what listens there first" >&2
  exit 1
fi
java -Djdk.net.hosts.file=stubs/server/hosts -cp target/classes stubserver.StubServer "$DATA" "$PORT" &
STUB_PID=$!
trap 'kill "$STUB_PID" 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
for _ in $(seq 1 50); do
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
  kill -0 "$STUB_PID" 2>/dev/null || { echo "stub server did not start" >&2; exit 1; }
  sleep 0.1
done

# 3. the app
java -Djdk.net.hosts.file=stubs/server/hosts \
     -Dxh.user.file="$DATA/user.json" \
     -Drobolectric.usePreinstrumentedJars=false \
     -Dmaven.repo.local="$HOME/.m2/repository" \
     -Drunner.script="$SCRIPT" \
     -cp "target/test-classes:target/classes:$(cat cp.txt)" \
     org.junit.runner.JUnitCore com.xh.assist.host.AppRunner
