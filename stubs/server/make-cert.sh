# Stand-in for the app's servers: makes target/stub-keystore.p12 (server key, SAN = every name in stubs/server/hosts)
# and target/stub-truststore.p12 (that certificate, trusted). Does nothing when both are newer than the hosts file.
set -e
cd "$(dirname "$0")/../.."
KS=target/stub-keystore.p12; TS=target/stub-truststore.p12; PW=changeit; H=stubs/server/hosts
[ "$KS" -nt "$H" ] && [ "$TS" -nt "$KS" ] && exit 0
mkdir -p target; rm -f "$KS" "$TS" target/stub-cert.pem
SAN=$(grep -v '^#' "$H" | awk 'NF>1{printf "%sdns:%s", s, $2; s=","}')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.vendor.example, O=Stub" \
  -ext "SAN=$SAN" -storetype PKCS12 -keystore "$KS" -storepass $PW -keypass $PW >/dev/null 2>&1
keytool -exportcert -rfc -alias stub -keystore "$KS" -storepass $PW -file target/stub-cert.pem >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file target/stub-cert.pem -storetype PKCS12 -keystore "$TS" -storepass $PW >/dev/null 2>&1
echo "made $KS and $TS"
