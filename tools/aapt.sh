#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# $T/aar/main (compile scope) and $T/aar/test (test scope).
#  1. unzip each AAR; its classes.jar (+ libs/*.jar) go into target/classes or target/test-classes
#  2. aapt2: every AAR's res, then the app's res on top -> target/app.ap_ and R.java for the app
#     and each library package (aapt2, not aapt: res/values/public.xml pins an attr at 0x7f04....)
#  3. write Robolectric's com/android/tools/test_config.properties
set -eu
B=$(pwd)                    # exec-maven-plugin runs us in ${basedir}
T=${1:-$B/target}           # ${project.build.directory}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  echo "aapt.sh: installing Debian packages aapt android-framework-res unzip" >&2
  export DEBIAN_FRONTEND=noninteractive
  P="aapt android-framework-res unzip"
  apt-get install -y -qq --no-upgrade $P >/dev/null ||
    { apt-get update -qq && apt-get install -y -qq --no-upgrade $P >/dev/null; }
fi

rm -rf "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/aar/flat" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
OVERLAYS=""
PKGS=""
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T/aar/$scope"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    d=$T/aar/x/$n
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$a" -d "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
      done
    fi
    [ $scope = main ] || continue
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      f=$T/aar/flat/$n.zip
      [ -f "$f" ] || aapt2 compile --dir "$d/res" -o "$f"
      OVERLAYS="$OVERLAYS -R $f"
    fi
    # a library whose R.txt is non-empty gets its own R class (its code reads <its package>.R)
    [ -s "$d/R.txt" ] && PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  done
done
EXTRA=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)

rm -f "$T/aar/flat/app.zip"
aapt2 compile --dir "$B/src/main/res" -o "$T/aar/flat/app.zip"
ASSETS=""; [ -d "$B/src/main/assets" ] && ASSETS="-A $B/src/main/assets"
# the libraries are overlays in their order and the app's res is the last one, so the app wins
aapt2 link --auto-add-overlay --no-version-vectors -I $FW --manifest "$B/src/main/AndroidManifest.xml" \
  $OVERLAYS -R "$T/aar/flat/app.zip" $ASSETS --extra-packages "$EXTRA" \
  --java "$T/generated-sources/r" -o "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=us.bridanix.ambient
PROPS
