#!/usr/bin/env bash
# Starts stubs/server in the background on ${STUB_PORT:-8089}; makes its certificate and trust store once.
set -e
cd "$(dirname "$0")/.."
PORT=${STUB_PORT:-8089}
export STUB_PASS=changeit
HOSTS="api.deezer.com itunes.apple.com api.spotify.com accounts.spotify.com apihost.example api.example cdn-images.dzcdn.net is1-ssl.mzstatic.com i.scdn.co"
if [ ! -f stubs/stub-keystore.p12 ]; then
  SAN=$(printf 'dns:%s,' $HOSTS)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=${SAN%,}" \
    -keystore stubs/stub-keystore.p12 -storetype PKCS12 -storepass $STUB_PASS
  rm -f stubs/truststore.p12
fi
if [ ! -f stubs/truststore.p12 ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which java)")")")
  CERT=$(mktemp)
  keytool -exportcert -rfc -alias stub -keystore stubs/stub-keystore.p12 -storepass $STUB_PASS -file "$CERT"
  keytool -importkeystore -srckeystore "$JAVA_HOME/lib/security/cacerts" -srcstorepass changeit \
    -destkeystore stubs/truststore.p12 -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub-server -file "$CERT" -keystore stubs/truststore.p12 -storepass changeit
  rm -f "$CERT"
fi
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
if answers; then echo "Port $PORT already answers"; exit 0; fi
java -Djava.awt.headless=true stubs/server/StubServer.java "$PORT" $STUB_VERSION > stubs/server.log 2>&1 &
echo $! > stubs/server.pid
for i in $(seq 150); do
  if answers; then echo "Stub server on port $PORT"; exit 0; fi
  kill -0 "$(cat stubs/server.pid)" 2>/dev/null || break
  sleep 0.2
done
cat stubs/server.log
exit 1
