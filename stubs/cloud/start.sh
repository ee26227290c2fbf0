#!/bin/bash
# Builds and starts the stand-in servers (IoT cloud, XMPP, MQTT, account API, simulated robots) in the background
# and waits until their ports answer. Idempotent: does nothing when the ports already answer.
cd "$(dirname "$0")" || exit 1
HOME_DIR=$(pwd)
PORTS="443 8443 8006 5223 8883"
up() { for p in $PORTS; do (exec 3<>/dev/tcp/127.0.0.1/$p) 2>/dev/null || return 1; done; }
mkdir -p target
exec 9>target/.start.lock
flock 9
if up; then echo "stand-in already running"; exit 0; fi
if [ -f target/standin.pid ] && kill -0 "$(cat target/standin.pid)" 2>/dev/null; then
  kill "$(cat target/standin.pid)"; sleep 1
fi
{ mvn -B -q -o package || mvn -B -q package; } > target/build.log 2>&1 || { cat target/build.log; echo "stand-in build failed"; exit 1; }
nohup java -Dstandin.home="$HOME_DIR" -Dlog4j.configuration=file:/dev/null -cp "target/classes:target/lib/*" standin.Main \
  > target/standin.log 2>&1 < /dev/null 9>&- &
echo $! > target/standin.pid
for i in $(seq 1 120); do
  if up; then echo "stand-in up (pid $(cat target/standin.pid), log stubs/cloud/target/standin.log)"; exit 0; fi
  kill -0 "$(cat target/standin.pid)" 2>/dev/null || break
  sleep 0.5
done
echo "stand-in did not start:"; tail -30 target/standin.log; exit 1
