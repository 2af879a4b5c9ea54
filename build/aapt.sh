#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes on the class paths and makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
X=$T/aar/x
rm -rf "$X" "$T/aar/test-classes" "$T/generated-sources/aapt" "$T/res-app"
mkdir -p "$X" "$T/classes" "$T/aar/test-classes" "$T/generated-sources/aapt" \
    "$T/generated-test-resources/aapt/com/android/tools"

# Main AARs: classes into target/classes, resources and manifest package for aapt.
res=() pkgs=()
for aar in "$T"/aar/main/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # aapt v1 knows neither <id name=".."/> nor a format on an android: attr.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e ':a' -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/;ta' \
            -e 's/(<attr[^>]*name="android:[^>]*) format="[^"]*"/\1/g' {} +
        res+=(-S "$d/res")
    fi
done

# Test AARs (androidx.test:monitor, ...): their classes on surefire's additional class path.
for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] && continue
    d=$X/test-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar/test-classes"
done

# aapt v1 has no res/navigation: a staged copy keeps the graphs under res/xml.
cp -r src/main/res "$T/res-app"
if [ -d "$T/res-app/navigation" ]; then
    mkdir -p "$T/res-app/xml"
    mv "$T"/res-app/navigation/* "$T/res-app/xml/"
    rmdir "$T/res-app/navigation"
fi
grep -rl '@navigation/' "$T/res-app" | xargs -r sed -i 's#@navigation/#@xml/#g'

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$T/res-app" "${res[@]}" \
    -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
    --extra-packages "$extra"

cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.drasalin.swagger5
EOF
