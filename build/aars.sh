#!/bin/bash
# Unpacks the AndroidX/Material AARs that maven-dependency-plugin copied to target/aar, puts
# their classes on the class paths and compiles src/main/res with their resources through
# Debian's aapt into R (target/generated-sources/r) and target/resources.ap_ for Robolectric.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    # aapt v1 refuses the short form <id name="x"/>.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.lifecycle.runtime's R$id is src/main/java/androidx/lifecycle/runtime/R$id.java.
    [ "$pkg" != androidx.lifecycle.runtime ] && packages+=("$pkg")
  fi
done
for aar in $T/aar-test/*.aar; do
  dir=$T/aar-x/test-$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d $T/test-classes -x 'META-INF/*'
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=symeto.shortproject
PROPS
