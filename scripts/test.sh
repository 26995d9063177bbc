#!/usr/bin/env bash
# Builds the project and runs all tests on an empty database, with the servers they need.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q clean package -DskipTests
. scripts/servers.sh
start_servers fresh
mvn -B test
