#!/usr/bin/env bash
# Makes what the app's JVM needs to reach the backend stand-in (stubs/backend) at the hosts the
# code names: OUTDIR/hosts (for -Djdk.net.hosts.file), OUTDIR/server.p12 (the stand-in's key and
# self-signed certificate, password changeit) and OUTDIR/truststore.jks (that certificate, for
# -Djavax.net.ssl.trustStore, password changeit). Hosts: every *.example host in an https:// literal
# under src/main/java, plus www.google.com (the connectivity probe), www.googleapis.com (Google Drive) and
# api.dropboxapi.com and content.dropboxapi.com (Dropbox).
set -euo pipefail
out=${1:?usage: tools/backend-tls.sh OUTDIR [IP]}
ip=${2:-127.0.0.1}  # a loopback address of its own lets two builds run their stand-ins side by side
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out"

hosts=$( { grep -rhoE 'https://[A-Za-z0-9.-]+\.example\b' "$root/src/main/java" "$root/stubs" 2>/dev/null | sed 's#https://##';
           echo www.google.com www.googleapis.com api.dropboxapi.com content.dropboxapi.com | tr ' ' '\n'; } | sort -u )

{
  echo "# Hosts of the backend stand-in (made by tools/backend-tls.sh)"
  for h in $hosts; do echo "$ip $h"; done
  echo "127.0.0.1 localhost"
} > "$out/hosts"
# one hosts file per test fork (hosts-N: 127.0.N.x), so that parallel forks each run a stand-in of their own
for n in 1 2 3 4; do sed "s/^${ip//./\\.} /127.0.$n.${ip##*.} /" "$out/hosts" > "$out/hosts-$n"; done

san="ip:127.0.0.1,dns:localhost"
for h in $hosts; do san="$san,dns:$h"; done

rm -f "$out/server.p12" "$out/truststore.jks" "$out/server.crt"
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend stand-in" -ext "SAN=$san" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -noprompt -alias backend -keystore "$out/server.p12" -storetype PKCS12 \
  -storepass changeit -rfc -file "$out/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias backend -file "$out/server.crt" \
  -keystore "$out/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
echo "backend TLS material in $out ($(echo "$hosts" | wc -l) hosts)"
