#!/usr/bin/env bash
# Builds the app and runs its tests; the chat tests need the MQTT broker on 127.0.0.1:1883.
set -euo pipefail
cd "$(dirname "$0")"
pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883
mvn -B test
