#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the .aar libraries that maven-dependency-plugin copied to
# target/aars, puts their classes on the classpath and compiles their res/ with the app's res/ through
# Debian's aapt into target/generated-sources/r (R classes) and target/resources.ap_ (for Robolectric).
set -eu
cd "$(dirname "$0")"
out=target/aars/unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=() packages=()
for aar in target/aars/main/*.aar target/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d "$out/$name" ] && continue
  unzip -q "$aar" -d "$out/$name"
  classes=target/classes
  case "$aar" in target/aars/test/*) classes=target/test-classes ;; esac
  [ -f "$out/$name/classes.jar" ] && unzip -q -o "$out/$name/classes.jar" -x 'META-INF/*' -d "$classes"
  [ "$classes" = target/classes ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
  if [ -d "$out/$name/res" ]; then
    # Debian's aapt (Android 10) wants ids as items and knows no android:lStar (Android 12).
    find "$out/$name/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
    res+=(-S "$out/$name/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/resources.ap_
