#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, with the stand-in servers on this machine.
# An optional deep link opens a route, e.g. ./run-app.sh dmag://startseite
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapp.link="${1:-}" 2>&1 \
  | grep -v '^\[Robolectric\] WARN'
