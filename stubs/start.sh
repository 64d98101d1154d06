#!/usr/bin/env bash
# Starts the stand-ins for the app's outside hosts (not app code), each in the background, and
# waits until each answers; what is already up is left as it is (safe to run again). Run as root
# (ports 21 and 443, PostgreSQL's cluster owner) after `npm ci` in stubs/.
#   PostgreSQL (Debian cluster, 127.0.0.1:5432)   -> database for the Parse backend
#   Parse backend  http://127.0.0.1:1337/parse      (stubs/parse/server.js)
#   FTP media host ftp://127.0.0.1:21, PASV 30000-30049 (stubs/ftp/server.js)
#   HTTPS course host https://127.0.0.1:443 for courses.example, storage.example (stubs/https/server.js)
# Logs and pids go to stubs/.run/; stubs/stop.sh stops what this started.
set -euo pipefail
cd "$(dirname "$0")"
STUBS=$PWD
RUN=$STUBS/.run
mkdir -p "$RUN"

say() { echo "[stubs] $*"; }

wait_for() { # name, seconds, command...
  local name=$1 secs=$2; shift 2
  for _ in $(seq 1 "$secs"); do
    if "$@" >/dev/null 2>&1; then say "$name is up"; return 0; fi
    sleep 1
  done
  say "$name did not answer in ${secs}s; log follows"
  tail -n 40 "$RUN/$name.log" 2>/dev/null || true
  return 1
}

start_bg() { # name, command... : start unless our earlier start of it is still alive
  local name=$1; shift
  if [ -f "$RUN/$name.pid" ] && kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null; then
    say "$name already started (pid $(cat "$RUN/$name.pid")), waiting for it"
    return 0
  fi
  say "starting $name"
  setsid nohup "$@" >"$RUN/$name.log" 2>&1 </dev/null &
  echo $! >"$RUN/$name.pid"
}

[ -d node_modules/parse-server ] || { say "installing npm packages"; npm ci --no-audit --no-fund; }

# --- PostgreSQL: the Debian cluster (created if missing), a role and a database for Parse ---
PG_DB=workouttracker_parse
cluster=$(pg_lsclusters -h 2>/dev/null | head -n 1 || true)
if [ -z "$cluster" ]; then
  ver=$(ls /usr/lib/postgresql | sort -V | tail -n 1)
  say "creating PostgreSQL cluster $ver/main"
  pg_createcluster "$ver" main >/dev/null
  cluster=$(pg_lsclusters -h | head -n 1)
fi
read -r PG_VER PG_NAME PG_PORT PG_STATUS _ <<<"$cluster"
if ! pg_isready -q -h 127.0.0.1 -p "$PG_PORT"; then
  if [ "${PG_STATUS%%,*}" != online ]; then
    say "starting PostgreSQL $PG_VER/$PG_NAME on port $PG_PORT"
    pg_ctlcluster "$PG_VER" "$PG_NAME" start
  fi
  wait_for postgresql 60 pg_isready -q -h 127.0.0.1 -p "$PG_PORT"
fi
psql_pg() { runuser -u postgres -- psql -p "$PG_PORT" -v ON_ERROR_STOP=1 -qtA "$@"; }
if [ "$(cd / && psql_pg -c "select 1 from pg_roles where rolname='parse'")" != 1 ]; then
  (cd / && psql_pg -c "create role parse login password 'parse'")
fi
if [ "$(cd / && psql_pg -c "select 1 from pg_database where datname='$PG_DB'")" != 1 ]; then
  (cd / && psql_pg -c "create database $PG_DB owner parse")
fi
export PARSE_DATABASE_URI="postgres://parse:parse@127.0.0.1:$PG_PORT/$PG_DB"

# --- Parse backend ---
parse_up() { curl -sf http://127.0.0.1:1337/parse/health | grep -q ok; }
if ! parse_up; then
  start_bg parse node parse/server.js
  wait_for parse 90 parse_up
else say "parse already up"; fi

# --- FTP media host ---
ftp_up() { timeout 5 bash -c 'exec 3<>/dev/tcp/127.0.0.1/21 && head -c 3 <&3' 2>/dev/null | grep -q 220; }
if ! ftp_up; then
  start_bg ftp node ftp/server.js
  wait_for ftp 30 ftp_up
else say "ftp already up"; fi

# --- HTTPS course host: self-signed certificate and Java truststore, made if missing ---
if [ ! -f https/cert.pem ] || [ ! -f https/key.pem ]; then
  say "making the self-signed certificate for courses.example and storage.example"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=courses.example" \
    -addext "subjectAltName=DNS:courses.example,DNS:storage.example,DNS:localhost,IP:127.0.0.1" \
    -keyout https/key.pem -out https/cert.pem 2>/dev/null
  rm -f https/truststore.jks
fi
if [ ! -f https/truststore.jks ]; then
  keytool -importcert -noprompt -alias stub-courses-example -file https/cert.pem \
    -keystore https/truststore.jks -storetype JKS -storepass changeit >/dev/null
fi
https_up() {
  curl -sf --cacert https/cert.pem --resolve courses.example:443:127.0.0.1 \
    -o /dev/null https://courses.example/resources/photocoursecoach.jpg
}
if ! https_up; then
  start_bg https node https/server.js
  wait_for https 30 https_up
else say "https already up"; fi

say "all stand-ins answer (Parse :1337, FTP :21, HTTPS :443)"
