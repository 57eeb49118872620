#!/usr/bin/env bash
# Self-signed server certificate for the backend stand-in's hosts, plus a trust store holding it.
# Usage: test-tls.sh <build-dir> <keytool>
set -euo pipefail
dir=$1/test-tls
keytool=${2:-keytool}
rm -rf "$dir"; mkdir -p "$dir"
"$keytool" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.wellness-service.example" \
  -ext "SAN=dns:api.wellness-service.example,dns:www.wellness.example,dns:www.backend.example,dns:www.habits-app.example,dns:api.coachapp.example,dns:www.wellness-app.example,dns:www.service.example,dns:www.habits.example,dns:www.coach-service.example,dns:signup-service.example,dns:api.onboarding.example,dns:www.wellness-tracker.example,dns:www.lessons-app.example,dns:www.app.example,dns:www.app-backend.example,dns:api.lessons.example,dns:images.example,dns:report-service.example,dns:mandrill.example,dns:www.habitsprogram.com,dns:localhost,ip:127.0.0.1" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$keytool" -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
"$keytool" -importcert -noprompt -alias wellness-test -file "$dir/server.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
