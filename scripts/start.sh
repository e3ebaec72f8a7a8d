#!/usr/bin/env bash
# Starts the service on port 8080 with everything it needs.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B -q spring-boot:run
