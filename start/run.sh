#!/usr/bin/env bash
# The start: the MQTT broker where it is not running, then the app in Robolectric (AppStart).
cd "$(dirname "$0")/.."
pgrep -x mosquitto >/dev/null || mosquitto -d
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
