#!/bin/bash
# Local Firebird 3 server for the updater run modes (update-global, update2): installs Debian's
# firebird3.0-server if missing (SYSDBA password preseeded), starts it on localhost:3050 and creates
# the 1.3 test database anew with the tables the updaters read and write, in plainest form.
#   scripts/firebird.sh          set up and start (idempotent)
#   scripts/firebird.sh stop     stop the server
# Environment: FB_PASSWORD (SYSDBA's password, "masterkey"), FB_FILE (the database file).
set -euo pipefail

FB_PASSWORD=${FB_PASSWORD:-masterkey}
FB_FILE=${FB_FILE:-/var/lib/firebird/3.0/data/portaro_update.fdb}
PASSWORD_FILE=/etc/firebird/3.0/SYSDBA.password

case "${1:-setup}" in
	stop) [ -x /etc/init.d/firebird3.0 ] && /etc/init.d/firebird3.0 stop || true; exit 0 ;;
	setup) ;;
	*) echo "usage: $0 [setup|stop]" >&2; exit 2 ;;
esac

if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
	export DEBIAN_FRONTEND=noninteractive
	echo "firebird3.0-server shared/firebird/sysdba_password/first_install password $FB_PASSWORD" | debconf-set-selections
	apt-get update -qq
	apt-get install -y -qq firebird3.0-server firebird3.0-utils >/dev/null
fi

# no systemd here: the init script starts the guardian (it says so when it already runs)
/etc/init.d/firebird3.0 start >/dev/null
for _ in $(seq 1 30); do
	(exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null && break
	sleep 1
done

# the password the package stored (an earlier install may have another one); set ours
OLD_PASSWORD=$(. "$PASSWORD_FILE"; echo "${ISC_PASSWORD:-$FB_PASSWORD}")
fb_sql() {
	isql-fb -q -b -user SYSDBA -password "$OLD_PASSWORD" "$@"
}

if [ -e "$FB_FILE" ]; then
	echo "drop database;" | fb_sql "localhost:$FB_FILE"
fi

fb_sql <<SQL
set term ^;
create database 'localhost:$FB_FILE' default character set utf8^
create table db_struct (version_opac integer)^
insert into db_struct (version_opac) values (3675)^
create table def_pujc (id_pujc integer not null primary key, fk_nadr integer)^
insert into def_pujc (id_pujc, fk_nadr) values (3550, null)^
create table ini_file (fk_sekce varchar(50), fk_klic varchar(50), fk_pujc integer, hodnota varchar(4000))^
create procedure relog_user (id_uziv integer) as begin end^
alter user SYSDBA password '$FB_PASSWORD'^
commit^
SQL
sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$FB_PASSWORD\"/" "$PASSWORD_FILE"
echo "Firebird ready: jdbc:firebirdsql://localhost:3050/$FB_FILE (user SYSDBA)"
