#!/usr/bin/env bash
# Makes what the app's JVM needs to reach the servers' stand-in (stubs/standin) under the app's fixed
# host names: a hosts file mapping them to 127.0.0.1, and a key store for the server with a trust
# store holding its certificate. usage: standin.sh <outdir>
set -euo pipefail
OUT=$1
HOSTS="auth-server.example catalog.example reports.example api.example
gateway.service.example edge.service.example node.mirror.example mirror.example
rf.mirror.example api.service.example api.mirror.example service.example
www.youtube.com www.instagram.com www.facebook.com x.com discord.com"
mkdir -p "$OUT"
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$OUT/hosts"
[ -f "$OUT/truststore.p12" ] && exit 0
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=${SAN%,}" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.cer"
keytool -importcert -noprompt -alias standin -file "$OUT/server.cer" -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit
