# Sourced by test.sh and start.sh: starts the servers the program needs and stops, on exit, those
# it started itself. MariaDB and Redis come from Debian; stubs/servers (ZooKeeper, Kafka,
# Elasticsearch and the stand-ins of outside services) from this repository.

STARTED=()

stop_started() {
    for ((i = ${#STARTED[@]} - 1; i >= 0; i--)); do
        eval "${STARTED[$i]}" >/dev/null 2>&1 || true
    done
}
trap stop_started EXIT

wait_for() { # seconds, description, command...
    local seconds=$1 what=$2
    shift 2
    for ((n = 0; n < seconds; n++)); do
        "$@" >/dev/null 2>&1 && return 0
        sleep 1
    done
    echo "$what did not come up in ${seconds}s" >&2
    return 1
}

start_mariadb() { # "fresh": an empty database
    if ! mysqladmin ping --silent >/dev/null 2>&1; then
        start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
        STARTED+=("mysqladmin shutdown")
        wait_for 60 MariaDB mysqladmin ping --silent
    fi
    if [ "${1:-}" = fresh ]; then
        mysql -uroot -e "DROP DATABASE IF EXISTS customer_center"
    fi
    mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS customer_center DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'customer_center'@'localhost' IDENTIFIED BY 'customer_center';
CREATE USER IF NOT EXISTS 'customer_center'@'%' IDENTIFIED BY 'customer_center';
GRANT ALL ON customer_center.* TO 'customer_center'@'localhost';
GRANT ALL ON customer_center.* TO 'customer_center'@'%';
SQL
}

start_redis() {
    if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
        mkdir -p /var/lib/redis /var/log/redis
        redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no \
            --dir /var/lib/redis --logfile /var/log/redis/ci.log
        STARTED+=("redis-cli -h 127.0.0.1 shutdown nosave")
        wait_for 30 Redis redis-cli -h 127.0.0.1 ping
    fi
}

start_stubs() {
    local log=stubs/servers/target/stubs.log
    java -Xmx1g -jar stubs/servers/target/stubs-servers-1.0.0-SNAPSHOT.jar >"$log" 2>&1 &
    STARTED+=("kill $! && wait $!")
    wait_for 300 stubs/servers grep -q "STUB SERVERS READY" "$log" || { tail -50 "$log"; return 1; }
}

start_servers() {
    start_mariadb "$@"
    start_redis
    start_stubs
}
