#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started (not app code), by the pids it wrote in
# stubs/.run/. PostgreSQL is left running.
cd "$(dirname "$0")/.run" 2>/dev/null || exit 0
for name in https ftp parse; do
  if [ -f "$name.pid" ] && kill "$(cat "$name.pid")" 2>/dev/null; then echo "[stubs] stopped $name"; fi
  rm -f "$name.pid"
done
