#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar,
# puts their classes in target/classes and links all resources with Debian's aapt into
# target/resources.ap_ and R classes under target/gen, for the app and every library package.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/unpacked target/gen
mkdir -p target/classes target/gen target/unpacked
res=() pkgs=()
for aar in target/aar/*.aar; do
    dir=target/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    [ -d "$dir/res" ] || continue
    # aapt v1 reads neither <id name=.../> nor a format on a declare-styleable's android: attr.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name=#<item type="id" name=#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
