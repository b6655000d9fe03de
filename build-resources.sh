#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the AARs' classes on the class path, zips the sample
# map package into the asset DeepMap.zip, copies src/main/assets beside it and runs Debian's aapt for
# the R classes and the resource APK.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/assets $T/aar-x $T/classes/com/android/tools
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar-x/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    touch "$d/.done"
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  # androidx.core's res clashes with support-compat's: its package stays, its res is left out
  [ -d "$d/res" ] && [ "$name" != androidx.core.core ] && res+=(-S "$d/res")
done
rm -f $T/assets/DeepMap.zip
cp -r src/main/assets/. $T/assets/
(cd src/main/deepmap && jar --create --no-manifest --file ../../../$T/assets/DeepMap.zip .)
pkgs+=(de.brirevik.common de.brirevik.ligna19 com.prisaza.dm.android.mapsdk com.onesignal com.prisaza.android.bottomsheet.lib)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A $T/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/classes/com/android/tools/test_config.properties
# the CMS server's sample content (its stand-in serves target/cms): the update information and the pages zip
rm -rf $T/cms && mkdir -p $T/cms/cms && cp src/main/cms/cms/info.json $T/cms/cms/
(cd src/main/cms/pages && jar --create --no-manifest --file ../../../../$T/cms/cms/pages.zip .)
