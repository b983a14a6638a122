#!/usr/bin/env bash
# Build step for the Android parts Maven can't do itself (called by pom.xml in generate-sources):
# unzips each AAR that copy-dependencies put in target/aar-files, puts its classes.jar on the
# class path (target/classes), runs aapt over the app's and the AARs' resources to make R classes
# and target/resources.ap_, and writes Robolectric's test_config.properties. Its second argument is
# the class path of Jetifier (build/Jetify.java), for AARs built on the old support library.
set -euo pipefail
base=$1
jetifier_cp=${2:-}
target=$base/target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/AndroidManifest.xml" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # A pre-AndroidX AAR (material-dialogs): Jetifier rewrites its classes and layouts to AndroidX.
    # (AndroidX AARs name android/support/ too, for old parcels: those hold androidx/ classes.)
    if [ -f "$dir/classes.jar" ] && [ "$(unzip -Z1 "$dir/classes.jar" | grep -c '^androidx/')" = 0 ] &&
       [ "$(unzip -p "$dir/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
      java -cp "$jetifier_cp" "$base/build/Jetify.java" "$aar" "$dir.jetified.aar"
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$dir.jetified.aar" -d "$dir"
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# aapt1 (unlike aapt2) wants an id declared before a layout names it with @id/ (no +), which
# newer AARs do; declare every such id once in an extra resource folder.
mkdir -p "$target/aar-ids/values"
{ echo '<resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$target"/aar/*/res 2>/dev/null | sed -E 's/"@id\/(.*)"/\1/' | sort -u |
    sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$target/aar-ids/values/ids.xml"
res+=(-S "$target/aar-ids")
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=eu.ixmero.app
PROPS
