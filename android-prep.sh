#!/bin/sh
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/<scope>/.
# 1. unzips each AAR; its classes.jar (and libs/*.jar) go into target/classes (test scope: target/test-classes)
# 2. aapt links src/main/res + every AAR's res against API 29's framework-res.apk into target/resources.ap_
#    and writes R.java for the app and for each library package whose R class library code refers to
# 3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes
set -eu
cd "$(dirname "$0")"
B=$PWD T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/ids/values"
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  case $a in "$T"/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  # resources for API 30+ cannot link against API 29's framework: drop them
  rm -rf "$d"/res/*-v3[0-9]*
  # aapt 1 knows no <macro>: replace each @macro/x by its value (all are one-line ?attr/ aliases)
  if [ -f "$d/res/values/values.xml" ] && grep -q '<macro ' "$d/res/values/values.xml"; then
    sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\b#\2#g|p' "$d/res/values/values.xml" > "$d/macros.sed"
    echo '/<macro /d' >> "$d/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" {} +
  fi
  # aapt 1 reads neither <id name=".."/>, nor a format on an android: attribute, nor android:lStar (API 31),
  # nor a fraction in <dimen>: rewrite them (R.styleable.ColorStateListItem_android_lStar keeps its name)
  set -- "$d"/res/values*/*.xml
  if [ -f "$1" ]; then sed -i -e 's|<id name="\([^"]*\)"\( */\?\)>|<item type="id" name="\1"\2>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
    -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' "$@"; fi
done
# library packages whose R class is referred to from library byte code
refs=$(for j in "$T"/aar/compile/*/classes.jar "$T"/aar/runtime/*/classes.jar; do
  if [ -f "$j" ]; then unzip -p "$j"; fi; done | grep -aoE '[A-Za-z0-9_/]+/R\$' | sort -u)
res="" pkgs=""
for d in "$T"/aar/compile/* "$T"/aar/runtime/*; do
  if [ ! -d "$d" ]; then continue; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if printf '%s\n' "$refs" | grep -Fqx "$(echo "$p" | tr . /)/R\$"; then pkgs="$pkgs:$p"; fi
done
# aapt 1 wants an id declared before a layout refers to it with @id/: declare every @+id up front
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/*/res | sort -u | sed 's|@+id/\(.*\)|<item type="id" name="\1"/>|'
  echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res -S "$T/ids" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${pkgs#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=cz.gallator.app
PROPS
