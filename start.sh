#!/usr/bin/env bash
# Starts the app the way it runs here: the stand-in servers of stubs/ on this machine, then the
# launcher screen under Robolectric against them (src/test/java/com/obbedor/StartApp.java), which
# writes a picture of that screen to target/launcher.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
python3 stubs/server.py --port "$port" &
stub=$!
trap 'kill $stub' EXIT
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dobbedor.server="http://127.0.0.1:$port"
