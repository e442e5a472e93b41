#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that Maven copied
# into target/aar, puts their classes in the output folder (the test AARs' in target/aar/test-classes,
# which surefire adds to the class path), and runs Debian's aapt on the app's and the libraries'
# resources: R.java for the app and for each library package, and the resource APK that Robolectric
# reads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
res=()
packages=()

unpack() {  # $1: a folder of .aar files; $2: where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then  # not unpacked by an earlier build
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            if [ -f "$dir/classes.jar" ]; then (cd "$2" && jar xf "$dir/classes.jar"); fi
        fi
        # androidx 1.0 holds the support library 28's resources under the same names: take them once.
        case $dir in */androidx.*) ;; *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;; esac
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
}

unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/aar/test-classes"

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
