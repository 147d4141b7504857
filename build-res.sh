#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks the support library AARs (their classes go to the
# class path, their res to aapt), runs Debian's aapt over the app's manifest, res and assets to write R
# and the resource package that Robolectric loads, and makes the stand-in server's certificate.
set -e
cd "$(dirname "$0")"
out=${1:-target}
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=()
for a in "$out"/aar/*.aar; do
    d="$out/aar-x/$(basename "$a" .aar)"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes"
    case "$d" in *28.0.0) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
    -J "$out/generated-sources/r" -F "$out/app.ap_"
# src holds Manifest.java already
rm -f "$out/generated-sources/r/com/weltanor/chigger/apss2016/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weltanor.chigger.apss2016
END
# the stand-in's certificate lives in ./target, shared by every build dir that may reach the same stand-in
mkdir -p target
if [ ! -f target/truststore.p12 ]; then
    keytool -genkeypair -alias standin -keyalg RSA -keystore target/stand-in.p12 -storetype PKCS12 \
        -storepass changeit -keypass changeit -dname CN=stand-in -validity 3650 \
        -ext SAN=dns:www.conference-api.example,dns:conference.example,dns:www.conference.example,dns:www.eventapi.example,dns:localhost
    keytool -exportcert -alias standin -keystore target/stand-in.p12 -storepass changeit -file target/stand-in.crt
    keytool -importcert -noprompt -alias standin -file target/stand-in.crt -keystore target/truststore.p12 \
        -storetype PKCS12 -storepass changeit
fi
