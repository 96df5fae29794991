#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and compiles the app's resources together with
# theirs (Debian's aapt, linked against Debian's framework-res.apk) into R classes and a resource apk
# that Robolectric reads. Called by Maven in generate-sources.
set -euo pipefail
base="$1"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ] || ! command -v unzip >/dev/null; then
  echo "missing tools: apt-get update && apt-get install -y --no-install-recommends aapt android-framework-res unzip" >&2
  exit 1
fi
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar" "$target/android" "$target/tmp"

unpack() { # $1 aar folder, $2 where its classes go
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

apk="$target/android/resources.ap_"
manifest="$base/src/main/AndroidManifest.xml"
if [ ! -f "$apk" ] || [ -n "$(find "$base/src/main/res" "$manifest" -newer "$apk" -print -quit)" ]; then
  args=() packages=()
  for aar in "$target/aars/main"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
  rm -rf "$target/generated-sources/aapt"
  mkdir -p "$target/generated-sources/aapt"
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" \
    -S "$base/src/main/res" "${args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" -F "$apk"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$manifest
android_custom_package=com.quavidex.wifiversabridge
PROPS
