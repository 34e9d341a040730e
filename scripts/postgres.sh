#!/bin/bash
# Local PostgreSQL for running the program: installs Debian's postgresql package if missing,
# creates/starts a cluster on localhost:5432, creates role and database and loads the schema
# and the start rows from src/main/resources/db (the database is dropped and created anew).
#   scripts/postgres.sh          set up and start (idempotent)
#   scripts/postgres.sh stop     stop the cluster
#   scripts/postgres.sh start    start the cluster only, keep the data
# Names can be changed by environment: PGPORT (5432), DB_NAME, DB_USER, DB_PASSWORD (all "portaro").
set -euo pipefail

ROOT=$(cd "$(dirname "$0")/.." && pwd)
PORT=${PGPORT:-5432}
DB_NAME=${DB_NAME:-portaro}
DB_USER=${DB_USER:-portaro}
DB_PASSWORD=${DB_PASSWORD:-portaro}
CLUSTER=${PG_CLUSTER:-main}

as_postgres() {
	if [ "$(id -un)" = postgres ]; then "$@"; else runuser -u postgres -- "$@"; fi
}

pg_version() {
	ls /usr/lib/postgresql 2>/dev/null | sort -n | tail -1
}

install_if_missing() {
	if [ -z "$(pg_version)" ] || ! command -v pg_ctlcluster >/dev/null; then
		export DEBIAN_FRONTEND=noninteractive
		apt-get update -qq
		apt-get install -y -qq postgresql >/dev/null
	fi
}

start_cluster() {
	local v; v=$(pg_version)
	if ! pg_lsclusters -h | awk '{print $1" "$2}' | grep -qx "$v $CLUSTER"; then
		pg_createcluster -p "$PORT" "$v" "$CLUSTER" >/dev/null
	fi
	if ! pg_lsclusters -h | awk -v v="$v" -v c="$CLUSTER" '$1==v && $2==c {print $4}' | grep -q online; then
		pg_ctlcluster "$v" "$CLUSTER" start
	fi
	wait_cluster || return 1
	# each started program holds several connection pools; the default 100 connections run out in the tests
	if [ "$(as_postgres psql -p "$PORT" -qAtc 'show max_connections')" -lt 300 ]; then
		as_postgres psql -p "$PORT" -qc 'alter system set max_connections = 300' >/dev/null
		pg_ctlcluster "$v" "$CLUSTER" restart
		wait_cluster
	fi
}

wait_cluster() {
	for _ in $(seq 1 30); do
		as_postgres psql -p "$PORT" -qAtc 'select 1' >/dev/null 2>&1 && return 0
		sleep 1
	done
	echo "PostgreSQL did not come up on port $PORT" >&2
	return 1
}

case "${1:-setup}" in
	stop)
		v=$(pg_version)
		[ -n "$v" ] && pg_ctlcluster "$v" "$CLUSTER" stop 2>/dev/null || true
		exit 0
		;;
	start)
		install_if_missing
		start_cluster
		exit 0
		;;
	setup) ;;
	*) echo "usage: $0 [setup|start|stop]" >&2; exit 2 ;;
esac

install_if_missing
start_cluster

as_postgres psql -p "$PORT" -v ON_ERROR_STOP=1 -q -o /dev/null <<SQL
select pg_terminate_backend(pid) from pg_stat_activity where datname = '$DB_NAME' and pid <> pg_backend_pid();
drop database if exists "$DB_NAME";
do \$\$ begin
	if not exists (select 1 from pg_roles where rolname = '$DB_USER') then
		create role "$DB_USER" login createdb password '$DB_PASSWORD';
	else
		alter role "$DB_USER" login createdb password '$DB_PASSWORD';
	end if;
end \$\$;
grant set on parameter session_replication_role to "$DB_USER";
-- DROP DATABASE ... WITH (FORCE) (DatacopyJobsTest) also ends an autovacuum worker of that database, which has no role
grant pg_signal_backend to "$DB_USER";
create database "$DB_NAME" owner "$DB_USER" encoding 'UTF8' template template0;
SQL

for f in schema.sql data.sql; do
	PGPASSWORD=$DB_PASSWORD psql -h localhost -p "$PORT" -U "$DB_USER" -d "$DB_NAME" -v ON_ERROR_STOP=1 -q -o /dev/null -f "$ROOT/src/main/resources/db/$f"
done
echo "PostgreSQL ready: jdbc:postgresql://localhost:$PORT/$DB_NAME (user $DB_USER)"
