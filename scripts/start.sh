#!/usr/bin/env bash
# Builds and starts the program, with the servers it needs; Ctrl-C stops it and them.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q clean package -DskipTests
. scripts/servers.sh
start_servers
java -jar 004_manager/target/center-manager-1.0.0-SNAPSHOT.jar
