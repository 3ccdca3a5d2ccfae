#!/usr/bin/env bash
# Starts the content server stand-in (Server.java) on port 443 in its own JVM, unless one already
# listens there. Maven runs it before the tests; .ci/run and the README's start go through Maven.
here=$(cd "$(dirname "$0")" && pwd)
if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    exit 0
fi
exec java "$here/Server.java" 443 "$here/server.p12" "$here/datos.tsv" "$here/placeholder.png"
