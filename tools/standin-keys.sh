#!/usr/bin/env bash
# Build step (run by maven-antrun-plugin): makes the stand-in backend's TLS keys for localhost with
# keytool, never fetched: "standin" is the certificate that the test host trusts (its trust store
# holds it, as a phone's holds the public CAs); "untrusted" is one that no trust store holds.
set -euo pipefail
dir=$1/standin
[ -f "$dir/truststore.jks" ] && exit 0
mkdir -p "$dir"
for alias in standin untrusted; do
  keytool -genkeypair -alias "$alias" -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -storetype JKS -keystore "$dir/keystore.jks" -storepass standin -keypass standin >/dev/null 2>&1
done
keytool -exportcert -alias standin -keystore "$dir/keystore.jks" -storepass standin -file "$dir/standin.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$dir/standin.cer" \
  -storetype JKS -keystore "$dir/truststore.jks" -storepass standin >/dev/null 2>&1
