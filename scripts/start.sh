#!/usr/bin/env bash
# Starts the app the way it runs here: the company-server stand-in on this machine, the app hosted by
# Robolectric with its server addresses pointed at the stand-in, and the screen saved as a PNG.
#   bash scripts/start.sh        the login screen (MainActivity)
#   bash scripts/start.sh home   home with the profile a login saved, after its sync with the stand-in
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.start="${1:-main}" > target/start.log 2>&1 \
  || { cat target/start.log; exit 1; }
grep '^Screen saved: ' target/start.log
