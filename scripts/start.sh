#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric as a phone would, from a tap on its
# launcher icon (host.Launcher). Steps, one a line, may come on standard input; screens go to
# target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
rm -rf target/screens
# An unrooted phone: no su (nor which) on the path of the app's processes.
exec env PATH=/nonexistent "$(command -v java)" -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.Launcher
