#!/bin/sh
# The build steps Maven cannot do, run by pom.xml (generate-sources) with the JDK home as $1:
# each AAR's classes.jar onto the class path, the app's and the AARs' resources through aapt
# (R for every package, and the resource package Robolectric reads), and the native FMOD
# stand-in through gcc.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native

res="-S src/main/res -S stubs/res"
packages=com.tallevel.consent:com.nononsenseapps.filepicker
for file in $T/aar/main/*.aar $T/aar/test/*.aar; do
  aar=${file%.aar}
  case $aar in */test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  unzip -qo "$file" -d "$aar"
  unzip -qo "$aar/classes.jar" -d $dest
  if [ $dest = $T/classes ] && [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
    res="$res -S $aar/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")"
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $packages \
  -J $T/generated-sources/r -F $T/resources.ap_

jni="-shared -fPIC -I$1/include -I$1/include/linux"
gcc $jni -Wl,-soname,libfmod.so -o $T/native/libfmod.so stubs/fmod/fmod.c
gcc $jni -o $T/native/libfmod_realtime.so stubs/fmod/fmod_realtime.c \
  -L$T/native -lfmod -Wl,-rpath,'$ORIGIN'
