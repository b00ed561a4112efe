#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and makes R and the resources apk
# from src/main/res merged with the AARs' resources, with Debian's aapt.
set -e
cd "$(dirname "$0")/../.."
out=target/aar-res
mkdir -p target/classes target/generated-sources/r "$out"
res_args=() packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true; }
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # the old aapt knows no <id name="x"/> shorthand
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
# aapt writes a Manifest.java of its own: the project compiles its own one
rm -f target/generated-sources/r/com/quavator/huaningnews/Manifest.java
