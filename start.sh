#!/usr/bin/env bash
# Starts the app the way it runs here: mosquitto and the stand-in server up, the app launched in
# Robolectric from its launcher activity, each screen it reaches printed.
set -euo pipefail
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E "^(Screen|  config)|ERROR|FAIL"
