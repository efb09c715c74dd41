#!/bin/bash
# Stands in for the app server's real TLS certificate: a self-signed one for the server's names
# (server.crt, server.key, used by stubs/server/server.py) and a PKCS12 trust store holding it
# (truststore.p12, password changeit) for the JVM's -Djavax.net.ssl.trustStore.
# Usage: make_tls.sh DIR
# One key pair serves every build folder on this machine (kept in $BRILELIA_TLS_CACHE, by default
# /tmp/brilelia-stub-tls), because test runs from several build folders share one running server.
# Files already in DIR that match it are left as they are.
set -e
dir=${1:?usage: make_tls.sh DIR}
cache=${BRILELIA_TLS_CACHE:-/tmp/brilelia-stub-tls}
if [ ! -s "$cache/server.crt" ] || [ ! -s "$cache/server.key" ]; then
    tmp=$(mktemp -d "$cache.XXXXXX")
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=api.example \
        -addext subjectAltName=DNS:api.example,DNS:news.example,DNS:reader.example,DNS:client.example,DNS:app.example,DNS:localhost,IP:127.0.0.1 \
        -keyout "$tmp/server.key" -out "$tmp/server.crt" >/dev/null 2>&1 || { echo "make_tls: openssl failed" >&2; exit 1; }
    chmod 755 "$tmp"
    # Another run may have made it meanwhile: the first rename wins.
    mv -T "$tmp" "$cache" 2>/dev/null || rm -rf "$tmp"
fi
mkdir -p "$dir"
if ! cmp -s "$cache/server.crt" "$dir/server.crt" || ! cmp -s "$cache/server.key" "$dir/server.key"; then
    cp "$cache/server.crt" "$cache/server.key" "$dir/"
    rm -f "$dir/truststore.p12"
fi
if [ ! -s "$dir/truststore.p12" ]; then
    keytool -importcert -noprompt -alias stub -file "$dir/server.crt" -keystore "$dir/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1 || { echo "make_tls: keytool failed" >&2; exit 1; }
fi
