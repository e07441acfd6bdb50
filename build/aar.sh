#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path, so this
# unpacks the AARs that copy-dependencies left in $1/main and $1/test: their classes go to
# target/classes (main) and target/test-libs (test only; surefire adds that folder). Debian's
# aapt then packs the app's res with every library's res into target/resources.ap_ and writes R
# for the app and each library package.
set -euo pipefail
aars=$1
target=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=()
packages=()

unpack() {
    local dir=$1 classes=$2 aar unpacked jar
    mkdir -p "$classes"
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        # The test scope holds the main AARs too: only its own go to test-classes.
        [ "$dir" != "$aars/main" ] && [ -e "$aars/main/$(basename "$aar")" ] && continue
        unpacked="$aars/unpacked/$(basename "$aar" .aar)"
        rm -rf "$unpacked"
        mkdir -p "$unpacked"
        unzip -qo "$aar" -d "$unpacked"
        for jar in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qqo "$jar" -d "$classes"
        done
        if [ "$classes" = "$target/classes" ]; then
            [ -d "$unpacked/res" ] && res+=(-S "$unpacked/res")
            packages+=("$(grep -o 'package="[^"]*"' "$unpacked/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
}

unpack "$aars/main" "$target/classes"
unpack "$aars/test" "$target/test-libs"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
