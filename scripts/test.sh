#!/usr/bin/env bash
# Builds the service and runs all its tests, starting first what the tests need.
set -e
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B verify
