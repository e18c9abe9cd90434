#!/usr/bin/env bash
# Starts or stops a private MariaDB server for the tests and the example:
# data under target/mariadb, loopback only, port $CUSTOMER_DB_PORT (3307).
# start also makes the database `customer` anew from sql/schema.sql, with
# the user customer/customer.
set -e
cd "$(dirname "$0")/.."
dir="$PWD/target/mariadb"
port="${CUSTOMER_DB_PORT:-3307}"
sock="$dir/mysqld.sock"
pidfile="$dir/mysqld.pid"
me="$(id -un)"

running() {
    [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null
}

case "$1" in
start)
    if ! running; then
        if [ ! -d "$dir/data/mysql" ]; then
            mkdir -p "$dir"
            mariadb-install-db --no-defaults --datadir="$dir/data" --user="$me" \
                --auth-root-authentication-method=socket --skip-test-db > "$dir/install.log"
        fi
        mariadbd --no-defaults --datadir="$dir/data" --socket="$sock" --pid-file="$pidfile" \
            --port="$port" --bind-address=127.0.0.1 --skip-name-resolve --user="$me" \
            --log-error="$dir/error.log" > "$dir/server.log" 2>&1 &
        for i in $(seq 60); do
            mariadb-admin --no-defaults --socket="$sock" -u "$me" ping > /dev/null 2>&1 && break
            sleep 1
        done
    fi
    {
        echo "DROP DATABASE IF EXISTS customer; CREATE DATABASE customer;"
        echo "CREATE USER IF NOT EXISTS 'customer'@'127.0.0.1' IDENTIFIED BY 'customer';"
        echo "GRANT ALL ON customer.* TO 'customer'@'127.0.0.1'; USE customer;"
        cat sql/schema.sql
    } | mariadb --no-defaults --socket="$sock" -u "$me"
    echo "MariaDB on 127.0.0.1:$port, database customer"
    ;;
stop)
    if running; then
        kill "$(cat "$pidfile")"
        while running; do sleep 1; done
    fi
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 1
    ;;
esac
