#!/usr/bin/env bash
# Runs the app under Robolectric against the backend stand-in: ./run.sh [activity] [k=v,...] [userJson] [tap1,tap2,...] [examJson]
cd "$(dirname "$0")"
exec mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false \
    -Dactivity="${1:-}" -Dextras="${2:-}" -Duser="${3:-}" -Dtaps="${4:-}" -Dexam="${5:-}"
