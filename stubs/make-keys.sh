#!/usr/bin/env bash
# Makes the stand-in backend's TLS key for apps.example and a trust store holding its certificate,
# under the build directory given (nothing of it is committed). Does nothing when both exist.
set -e
dir="$1"
ks="$dir/stub-keystore.p12"
ts="$dir/stub-truststore.p12"
[ -f "$ks" ] && [ -f "$ts" ] && exit 0
mkdir -p "$dir"
rm -f "$ks" "$ts" "$dir/stub-cert.pem"
keytool -genkeypair -alias apps.example -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=apps.example -ext SAN=dns:apps.example \
  -keystore "$ks" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias apps.example -keystore "$ks" -storepass changeit -rfc -file "$dir/stub-cert.pem"
keytool -importcert -noprompt -alias apps.example -file "$dir/stub-cert.pem" \
  -keystore "$ts" -storetype PKCS12 -storepass changeit
