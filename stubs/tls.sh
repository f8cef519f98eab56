#!/bin/bash
# Key pairs for the stand-in servers (ChatServer: chatserver.example; FacebookServer:
# graph.facebook.com) and the trust store that the app's JVM is given, made once in target/tls.
set -euo pipefail
DIR=target/tls
PASS=standin
[ -f $DIR/truststore.p12 ] && exit 0
mkdir -p $DIR
for name in chatserver.example graph.facebook.com; do
  keytool -genkeypair -keystore $DIR/$name.p12 -storetype PKCS12 -storepass $PASS -keypass $PASS \
    -alias $name -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$name" -ext SAN=dns:$name
  keytool -exportcert -keystore $DIR/$name.p12 -storepass $PASS -alias $name -file $DIR/$name.cer
  keytool -importcert -noprompt -keystore $DIR/truststore.p12 -storetype PKCS12 -storepass $PASS \
    -alias $name -file $DIR/$name.cer
done
