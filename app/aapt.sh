#!/usr/bin/env bash
# Compiles the app's resources with the AARs' into target/resources.ap_ and writes the R classes for the AAR packages
# (and the stand-in resource packages in ../stubs/res) under target/generated-sources/r. The committed R.java files
# of the app's own packages are the ones compiled: res/values/public.xml pins each resource to their ids.
set -euo pipefail
shopt -s nullglob
root=$(cd .. && pwd)
out=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar-res" "$out/generated-sources/r" "$out/test-config"
mkdir -p "$out/aar-res" "$out/generated-sources/r" "$out/test-config/com/android/tools" "$out/assets"

# Debian's framework-res is API 29: leave out what names newer framework things; aapt rejects <id name=.../> in values
# and fractions in <dimen>.
resdirs=()
pkgs=()
for d in "$root"/aars/target/aar/*/; do
  n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  # a library's own files (Compose resources' composeResources/) are read from the app's assets
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  cp -r "$d/res" "$out/aar-res/$n"
  find "$out/aar-res/$n" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])([^0-9].*)?$' -exec rm -rf {} +
  find "$out/aar-res/$n" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e '/android:lStar|android:windowSplashScreen|android:windowLayoutInDisplayCutoutMode/d'
  # aapt knows no <macro>: put each macro's value where it is named
  macros=$(grep -rh '<macro name=' "$out/aar-res/$n" | sed -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1(["<])|\2\\1|g#' || true)
  if [ -n "$macros" ]; then
    find "$out/aar-res/$n" -name '*.xml' -print0 | xargs -0 -r sed -i -E -e "$macros" -e '/<macro name=/d'
  fi
  # aapt resolves a layout's @id/ only for ids made earlier: let each layout make the ids it names
  find "$out/aar-res/$n" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  resdirs+=(-S "$out/aar-res/$n")
done
for d in "$root"/stubs/res/*/; do  # each: a res/ dir and a package file
  [ -f "$d/package" ] && pkgs+=("$(cat "$d/package")")
  resdirs=(-S "$d/res" "${resdirs[@]}")
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$out/assets/"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^top\.bravelix\.app\.i\(cast\|play\)$' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$root/src/main/res" "${resdirs[@]}" \
  -A "$out/assets" -J "$out/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
# the libraries read android:lStar (left out above) through ColorStateListItem_android_lStar: point it at app:lStar
find "$out/generated-sources/r" -name R.java -print0 | xargs -0 -r sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
# the app's own R classes are the committed ones
rm -rf "$out/generated-sources/r/top/bravelix/app/icast" "$out/generated-sources/r/top/bravelix/app/iplay"

cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=top.bravelix.app.icast
PROPS
