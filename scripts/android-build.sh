#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path,
# makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
framework_res="$1"
target="$PWD/target"
unpacked="$target/aars/unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
  dest="$target/classes"; [ "$scope" = test ] && dest="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$dest"
    if [ "$scope" = main ] && [ -f "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework_res" -J "$target/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixrodex.shopkeeper
PROPS

# ---- Replacement server TLS (stubs/server) -------------------------------------------------------
# One certificate with every name of stubs/hosts as a SAN, for the server (target/tls/server.p12)
# and the truststore that the JVM running the app is given (target/tls/truststore.p12, both
# PKCS12, password changeit). Made again when stubs/hosts is newer.
tls="$target/tls"
if [ ! -f "$tls/truststore.p12" ] || [ stubs/hosts -nt "$tls/truststore.p12" ]; then
  rm -rf "$tls" && mkdir -p "$tls"
  san=$(awk '!/^[[:space:]]*#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=shop-server.example" \
    -ext "SAN=$san" -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer"
  keytool -importcert -noprompt -alias server -file "$tls/server.cer" \
    -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass changeit
fi
# ---- end of the replacement server TLS block -----------------------------------------------------
