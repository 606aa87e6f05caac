#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs, puts their classes into classes/, makes R for the app
# and every library package with aapt, and makes the keystore of the stand-in feed server.
# Usage: aapt.sh <project dir> <framework-res.apk> <stand-in host names, comma-separated>
set -e
base=$1; framework=$2; hosts=$3
rm -rf aar gen; mkdir -p aar gen classes
pkgs=; res=
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -J gen -F resources.ap_ --extra-packages "${pkgs#:}" -S "$base/src/main/res" $res
if [ ! -f stub.p12 ]; then
  san=dns:localhost
  for h in ${hosts//,/ }; do san=$san,dns:$h; done
  keytool -genkeypair -alias stub -keyalg RSA -validity 3650 -dname CN=localhost -ext "SAN=$san" \
    -keystore stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi
