#!/bin/bash
# Stands in for the app server's real TLS certificate: makes a self-signed one for the server's
# names (server.crt, server.key, used by stubs/server/server.py) and a PKCS12 trust store holding
# it (truststore.p12, password changeit) for the JVM's -Djavax.net.ssl.trustStore.
# Usage: make_tls.sh DIR   (skips what already exists)
set -e
dir=${1:?usage: make_tls.sh DIR}
mkdir -p "$dir"
cd "$dir"
if [ ! -s server.crt ] || [ ! -s server.key ]; then
    rm -f truststore.p12
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
        -addext subjectAltName=DNS:api.example,DNS:news.example,DNS:reader.example,DNS:client.example,DNS:app.example,DNS:localhost,IP:127.0.0.1 \
        -keyout server.key -out server.crt >/dev/null 2>&1 || { echo "make_tls: openssl failed" >&2; exit 1; }
fi
if [ ! -s truststore.p12 ]; then
    keytool -importcert -noprompt -alias stub -file server.crt -keystore truststore.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || { echo "make_tls: keytool failed" >&2; exit 1; }
fi
