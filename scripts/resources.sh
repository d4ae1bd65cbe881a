#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that Maven copied to target/aars (test-only ones to
# target/aars-test), puts their classes where javac, kotlinc and surefire see them, links the app's res
# with every library's res through Debian's aapt, writes R for each package and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
u=$t/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$u" $t/classes $t/test-classes/com/android/tools

unpack() { # aar, classes folder
    local d=$u/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        unzip -qo "$1" -d "$d"
        if [ -d "$d/res" ]; then
            # Debian's aapt (v1) rejects some library res as shipped; these textual fixes make it link.
            find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
                s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
                s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g;
                s{(<declare-styleable\b.*?</declare-styleable>)}{my %seen; (my $s = $1) =~ s/(\s*<attr name="([^"]*)"(?:[^>]*\/>|.*?<\/attr>))/$seen{$2}++ ? "" : $1/gse; $s}gse;
            ' {} +
            find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    if [ -f "$d/classes.jar" ] && [ ! -d "$d/classes" ]; then
        unzip -qo "$d/classes.jar" -x "META-INF/*" -d "$d/classes" >/dev/null 2>&1 || [ $? = 11 ]
    fi
    [ -d "$d/classes" ] && cp -r "$d/classes/." "$2"
    return 0
}

res=(-S src/main/res)
for aar in $t/aars/*.aar; do
    unpack "$aar" $t/classes
    d=$u/$(basename "$aar" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
for aar in $t/aars-test/*.aar; do
    [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done

rm -rf $t/r-tmp && mkdir -p $t/r-tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I $framework -F $t/resources.ap_ -J $t/r-tmp
r=$(find $t/r-tmp -name R.java | head -1)
# R for the app, its dbutils library, and each library package whose classes read their own R.
libraries=$(grep -rhoaE '[a-z][a-z0-9_]*(/[a-z0-9_]+)+/R\$[a-z]+' $t/aar-unpacked/*/classes | sed 's|/R\$.*||; s|/|.|g' | sort -u)
for p in com.belnevia.applicationmanager com.belnevia.dbutils $libraries; do
    mkdir -p "$t/generated-sources/r/${p//.//}"
    sed "s/^package .*;/package $p;/" "$r" > "$t/generated-sources/r/${p//.//}/R.java"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.belnevia.applicationmanager
PROPS
