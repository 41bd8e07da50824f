#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of the AARs on the class path
# and turns the app's resources (with the AARs' own) into R and a resource table with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

# Unpack every AAR of one scope: its classes go to the given class folder.
unpack() { # scope classes-dir
  local aar dir
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    mkdir -p "$2"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }; done
  done
  return 0
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# Resources: the app's, with each compile-scope AAR's as overlays.
res_args=(-S src/main/res)
extra=()
for dir in "$target"/aars/unpacked/*/; do
  name=$(basename "$dir")
  [ -e "$target/aars/main/$name.aar" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$target/generated-sources/r" src/main/assets
packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A src/main/assets --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The stand-in for the app's native library (see stubs/native), found through java.library.path.
mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libkeychain.so" stubs/native/keychain.c

# Robolectric reads the resources from here in its default (binary) mode.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorvelix.happy
PROPS
