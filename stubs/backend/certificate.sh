#!/bin/bash
# certificate.sh DIR: the TLS setup of the backend stand-in (stubs/backend), made at build time so
# nothing binary is committed. It makes, if missing (or if the host list changed), a self-signed key
# pair DIR/server.p12 (PKCS12, password changeit) whose SAN lists every host name the app calls, and
# the trust store DIR/truststore.p12 (PKCS12, changeit) holding its certificate. It always writes
# DIR/hosts, mapping those host names to $BACKEND_ADDRESS (default 127.0.0.1) in the format of
# -Djdk.net.hosts.file. The JVM that runs the app uses DIR/hosts and DIR/truststore.p12; the
# stand-in serves with DIR/server.p12 (-Dbackend.keystore).
set -euo pipefail
DIR=${1:?usage: certificate.sh DIR}
ADDRESS=${BACKEND_ADDRESS:-127.0.0.1}
PW=changeit
HOSTS="www.service.example www.nutrition.example www.server.example www.app-backend.example
  api.example api.nutrition-sync.example api.vitals-service.example images.clinic.example
  payments.example www.clinic-portal.example www.nutrition-api.example www.records-service.example"

mkdir -p "$DIR"
SAN=$(printf 'dns:%s,' $HOSTS)ip:127.0.0.1
if [ ! -f "$DIR/server.p12" ] || [ ! -f "$DIR/truststore.p12" ] || [ "$(cat "$DIR/san" 2>/dev/null)" != "$SAN" ]; then
  rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/server.crt"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.service.example, O=Backend stand-in" -ext "SAN=$SAN" \
    -keystore "$DIR/server.p12" -storetype PKCS12 -storepass $PW -keypass $PW
  keytool -exportcert -rfc -alias server -keystore "$DIR/server.p12" -storepass $PW -file "$DIR/server.crt"
  keytool -importcert -noprompt -alias server -file "$DIR/server.crt" \
    -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass $PW
  echo "$SAN" > "$DIR/san"
fi

{
  echo "# jdk.net.hosts.file for the backend stand-in (written by stubs/backend/certificate.sh)"
  echo "127.0.0.1 localhost"
  for h in $HOSTS; do echo "$ADDRESS $h"; done
} > "$DIR/hosts"
