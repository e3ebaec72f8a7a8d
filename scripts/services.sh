#!/usr/bin/env bash
# Starts what the service needs when it is not running yet: MariaDB (database km, user km/km),
# the search node (127.0.0.1:9200) and the platform stand-in (127.0.0.1:8089) from stubs/services.
set -e
cd "$(dirname "$0")/.."
mkdir -p data/logs

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() {
    for _ in $(seq 1 120); do up "$1" && return 0; sleep 1; done
    echo "$2 did not start on port $1, see data/logs" >&2; return 1
}

if ! up 3306; then
    service mariadb start >/dev/null 2>&1 || (mysqld_safe >data/logs/mariadb.log 2>&1 &)
    wait_port 3306 MariaDB
fi
# the database's rows point at files and index documents under data/: with no search index there yet, it starts anew
if [ ! -d data/es ]; then mysql -uroot -e 'DROP DATABASE IF EXISTS km'; fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS km DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'km'@'localhost' IDENTIFIED BY 'km';
CREATE USER IF NOT EXISTS 'km'@'127.0.0.1' IDENTIFIED BY 'km';
GRANT ALL ON km.* TO 'km'@'localhost';
GRANT ALL ON km.* TO 'km'@'127.0.0.1';
SQL

if ! up 9200 || ! up 8089; then
    mvn -B -q -f stubs/services/pom.xml package dependency:copy-dependencies -DoutputDirectory=target/lib
    STUBS_CP='stubs/services/target/classes:stubs/services/target/lib/*'
    if ! up 9200; then
        nohup java -Xmx512m -cp "$STUBS_CP" stubs.search.SearchNode data/es >data/logs/search.log 2>&1 &
    fi
    if ! up 8089; then
        nohup java -Xmx128m -cp "$STUBS_CP" stubs.platform.PlatformServer stubs/users.json >data/logs/platform.log 2>&1 &
    fi
    wait_port 9200 "The search node"
    wait_port 8089 "The platform stand-in"
fi
