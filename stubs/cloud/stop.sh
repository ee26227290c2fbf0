#!/bin/bash
# Stops the stand-in servers that start.sh started (by the pid it wrote).
cd "$(dirname "$0")" || exit 1
if [ -f target/standin.pid ]; then
  kill "$(cat target/standin.pid)" 2>/dev/null && echo "stand-in stopped"
  rm -f target/standin.pid
fi
