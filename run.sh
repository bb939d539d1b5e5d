#!/usr/bin/env bash
# Starts the stand-in API server (stubs/api_server.py), then the app in Robolectric from its
# launcher activity (src/test/java/com/example/umuttv/UmutRun.kt) against it; prints the home
# screen and saves target/umuttv-home.png, then stops the server. Build first: mvn -B -ntp test
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
python3 stubs/api_server.py "$PORT" "$@" &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B -ntp test -Dtest=UmutRun -Dapi.port="$PORT" -Dsurefire.failIfNoSpecifiedTests=false \
  | sed -n '/^start \|^dialog: /p; /^---- home screen/,/^screenshot\|^no screenshot/p; /Tests run:\|BUILD/p'
