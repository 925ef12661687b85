#!/usr/bin/env bash
# Starts the app on this host: builds if needed, starts the backend stand-in with its seed data on
# 127.0.0.1:$PORT (default 8686; a server already running there is kept, with its sessions), then
# runs the launcher (src/test/java/com/pelvevia/tdd/Launch.java) against it. Extra arguments go to
# the launcher, e.g. -Dlaunch.signIn=true.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8686}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
if ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
    nohup java -cp "target/classes:$(cat target/classpath.txt)" server.StandInServer "$port" stubs/server/data.json \
        > target/server.log 2>&1 &
    for _ in $(seq 50); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        sleep 0.2
    done
fi
mvn -q -B surefire:test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false "-Dapi.base=http://127.0.0.1:$port" "$@"
