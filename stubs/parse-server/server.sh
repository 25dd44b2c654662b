#!/usr/bin/env bash
# Stand-in for the app's cloud: starts (or stops) the real Parse Server with a PostgreSQL of its
# own, both on 127.0.0.1 only. Usage: server.sh start|stop. The app reaches it through the
# parse.server and parse.applicationId settings (see the README).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
data=/tmp/weightlost-parse
pg_port=54329
port=${PARSE_PORT:-1337}
pg_bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)

stop() {
  # ends only the server that start began, by the process id it kept
  if [ -f "$data/parse.pid" ]; then
    pid=$(cat "$data/parse.pid")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
  fi
  [ -d "$data/pg" ] && runuser -u postgres -- "$pg_bin/pg_ctl" -D "$data/pg" -m fast -s stop 2>/dev/null || true
  rm -rf "$data"
}

start() {
  stop
  [ -d "$here/node_modules/parse-server" ] || (cd "$here" && npm ci --no-audit --no-fund --silent)
  mkdir -p "$data" && chown postgres "$data"
  runuser -u postgres -- "$pg_bin/initdb" -D "$data/pg" --auth=trust -U postgres >/dev/null
  runuser -u postgres -- "$pg_bin/pg_ctl" -D "$data/pg" -o "-p $pg_port -c listen_addresses=127.0.0.1 -k $data" -w -s -l "$data/pg.log" start
  runuser -u postgres -- "$pg_bin/createdb" -h 127.0.0.1 -p $pg_port -U postgres parse
  cat > "$data/config.json" <<JSON
{
  "appId": "weightlost-local",
  "masterKey": "weightlost-local-master",
  "databaseURI": "postgres://postgres@127.0.0.1:$pg_port/parse",
  "serverURL": "http://127.0.0.1:$port/parse",
  "port": $port,
  "host": "127.0.0.1",
  "allowClientClassCreation": true,
  "logsFolder": "$data/logs",
  "auth": { "google": { "module": "$here/google-auth.js" } }
}
JSON
  cd "$here"
  nohup node node_modules/parse-server/bin/parse-server "$data/config.json" >"$data/parse.log" 2>&1 &
  echo $! >"$data/parse.pid"
  for _ in $(seq 1 60); do
    kill -0 $! 2>/dev/null || break
    curl -sf "http://127.0.0.1:$port/parse/health" >/dev/null 2>&1 && return 0
    sleep 0.5
  done
  cat "$data/parse.log" >&2
  return 1
}

"$1"
