#!/usr/bin/env bash
# Runs a command while the replacement of the app's server (stubs/server) is up, then stops it.
#   stubs/server/with-server.sh mvn -B test
# Builds the server jar if it is missing or older than its sources, starts it on
# 127.0.0.1:${WECLASS_PORT:-9000} (its console, with the SMS codes, goes to
# ${WECLASS_SERVER_LOG:-stubs/server/target/server.log}), waits until it answers, runs "$@" with
# WECLASS_HOST set to the server's address, stops the server and exits with the command's status.
set -u
here="$(cd "$(dirname "$0")" && pwd)"
port="${WECLASS_PORT:-9000}"
jar="$here/target/weclass-server.jar"
log="${WECLASS_SERVER_LOG:-$here/target/server.log}"

if [ $# -eq 0 ]; then
	echo "usage: $0 COMMAND [ARGS...]" >&2
	exit 2
fi

if [ ! -f "$jar" ] || [ -n "$(find "$here/pom.xml" "$here/seed.json" "$here/src" -newer "$jar" -print -quit)" ]; then
	mvn -B -q -f "$here/pom.xml" package -DskipTests || { echo "with-server: building the server failed" >&2; exit 1; }
fi

if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
	echo "with-server: 127.0.0.1:$port is already in use; set WECLASS_PORT to a free port" >&2
	exit 1
fi

mkdir -p "$(dirname "$log")"
java -Dweclass.port="$port" -jar "$jar" >"$log" 2>&1 &
pid=$!
stop() {
	kill "$pid" 2>/dev/null
	wait "$pid" 2>/dev/null
}
trap stop EXIT
trap 'exit 130' INT TERM

# Wait until the port answers (at most 30 s), or give up if the server died (e.g. port in use).
up=0
for _ in $(seq 1 300); do
	if ! kill -0 "$pid" 2>/dev/null; then
		break
	fi
	if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
		up=1
		break
	fi
	sleep 0.1
done
if [ "$up" -ne 1 ]; then
	echo "with-server: the server did not start on 127.0.0.1:$port; its log ($log):" >&2
	tail -n 20 "$log" >&2
	exit 1
fi
echo "with-server: server up on http://127.0.0.1:$port (log: $log)" >&2

export WECLASS_HOST="http://127.0.0.1:$port"
"$@"
status=$?
exit "$status"
