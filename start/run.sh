#!/usr/bin/env bash
# The start: the MQTT broker where it is not running, then the app in Robolectric (AppStart).
cd "$(dirname "$0")/.."
broker() { (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; }
broker || mosquitto -d
for i in $(seq 50); do broker && break; sleep 0.2; done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
