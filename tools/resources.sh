#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths,
# and links the app's resources with theirs through Debian's aapt into R and resources.ap_.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = folder of AARs, $2 = where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aar/$(basename "$aar" .aar)"
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
        # Debian's aapt v1 rejects <id name=...> and formats on android: attrs in declare-styleable
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        fi
    done
}

rm -rf "$T/aar"
unpack "$T/aars/main" "$T/classes"
# Test AARs (androidx.test:monitor from Robolectric) go on the test class path only
for aar in "$T"/aars/test/*.aar; do
    [ -e "$T/aars/main/$(basename "$aar")" ] && rm -f "$aar"
done
unpack "$T/aars/test" "$T/test-classes"

res_args=() packages=()
for aar in "$T"/aars/main/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && packages+=("$pkg")
done

mkdir -p "$T/generated-sources/aapt" "$T/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/aapt" --extra-packages "$extra" \
    -F "$T/aapt/resources.ap_"

# What Robolectric loads: the merged manifest and the linked resources with the assets
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(cd "$(dirname "$0")/.." && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/aapt/resources.ap_
android_custom_package=rs.brivirio.tiger
EOF
