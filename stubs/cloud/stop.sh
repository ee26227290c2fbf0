#!/bin/bash
# Stops the stand-in servers that start.sh started (by the pid it wrote) and waits until the process is gone.
cd "$(dirname "$0")" || exit 1
if [ -f target/standin.pid ]; then
  pid=$(cat target/standin.pid)
  if kill "$pid" 2>/dev/null; then
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    echo "stand-in stopped"
  fi
  rm -f target/standin.pid
fi
